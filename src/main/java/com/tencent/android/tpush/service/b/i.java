/*
 * Runnable that dispatches on reportType: 1 calls a.access$4600 with the context and null, 2 calls
 * a.access$5200 with the context and -1L, and any other value logs "unknown report type".
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;

class i implements Runnable {
   final a c;
   Context b;
   int reportType;

   public i(a owner, Context context, int reportType) {
      this.c = owner;
      this.b = context;
      this.reportType = reportType;
   }

   @Override
   public void run() {
      switch (this.reportType) {
      case 1:
         a.access$4600(this.c, this.b, null);
         break;
      case 2:
         a.access$5200(this.c, this.b, -1L);
         break;
      default:
         com.tencent.android.tpush.a.a.h("MessageManager", "unknown report type");
      }
   }
}
