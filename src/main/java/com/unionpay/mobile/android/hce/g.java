/*
 * Handler callback keyed on msg.what. 2001 makes two calls on the owner. 2002, 2003, 2005 and 2006
 * each end by passing a package name to f.access$5200. Before that, 2003 updates the package's
 * entry in u, and 2005/2006 update its entries in both u and v.
 */
package com.unionpay.mobile.android.hce;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class g implements Handler.Callback {
	final f a;

	g(final f owner) {
		this.a = owner;
	}

	@Override
	public final boolean handleMessage(final Message msg) {
		switch (msg.what) {
		case 2001: {
			f.access$4600(this.a);
			this.a.b();
			break;
		}

		case 2002: {
			final String pkg = (String) msg.obj;
			f.access$5200(this.a, pkg);
			break;
		}

		case 2003: {
			final Bundle data = (Bundle) msg.obj;
			if (data != null) {
				final String pkg = data.getString("pkgName");
				final boolean success = data.getBoolean("success");
				final String result = data.getString("result");
				final String reserved = data.getString("reserved");

				com.unionpay.mobile.android.utils.j.c("yitong", "result: " + result);
				d session = this.a.u.get(pkg);
				// When u has no entry for the package, a new one is created, so e() and the put
				// below still apply; a() and b() run only when success is true.
				if (session == null) {
					session = new d(pkg);
				}
				if (success) {
					session.a(result);
					session.b(reserved);
				}
				session.e();
				this.a.u.put(pkg, session);
				f.access$5200(this.a, pkg);
			}
			break;
		}

		case 2005:
		case 2006: {
			final String pkg = (String) msg.obj;
			final d session = this.a.u.get(pkg);
			final l state = this.a.v.get(pkg);
			session.f();
			this.a.u.put(pkg, session);
			state.f();
			this.a.v.put(pkg, state);
			f.access$5200(this.a, pkg);
			break;
		}

		default:
			break;
		}

		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}
}
