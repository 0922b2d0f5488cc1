/*
 * Shows a list of strings in a bottom-anchored dialog, passes the tapped row to the listener given
 * at construction, then dismisses itself. onCreate sizes the window from the screen metrics and
 * attaches the adapter to the ListView. refreshData swaps in a new list: before onCreate only the
 * field changes, and onCreate then uses that list. A click on layDialog also dismisses the dialog.
 */
package com.zentafen.carsmile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentafen.carsmile.R;

import java.util.List;

public class SingleSelectListDialog extends Dialog{
	
	/**
	 * The adapter reads this field on each call, so it must be non-null by the time the list is
	 * shown.
	 */
	private List<String> phoneList;
	private ListView lvBook;
	/**
	 * May be null; a tap then only dismisses the dialog.
	 */
	private AdapterView.OnItemClickListener mListener=null;

	/**
	 * 构造函数
	 * @param context
	 * @param theme
	 * @param phoneList
	 * @param listener
	 */
	public SingleSelectListDialog(Context context,int theme,List<String> phoneList,AdapterView.OnItemClickListener listener){
	    super(context,theme); 
	    this.phoneList=phoneList;
	    this.mListener=listener;
	}
	
		
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.dialog_single_select_list);
	        WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);  // 为获取屏幕宽、高
	        DisplayMetrics dm = new DisplayMetrics();
	        m.getDefaultDisplay().getMetrics(dm);
	        // Width is the screen width less 60dp, e.g. 1080px at density 3 gives 1080 - 180 =
	        // 900px; height is three fifths of the screen, e.g. 1920 * 3 / 5 = 1152px.
	        getWindow().getAttributes().width = dm.widthPixels-dip2px(getContext(),60);  // 设置宽度
	        getWindow().getAttributes().height = dm.heightPixels*3/5;
	        getWindow().getAttributes().dimAmount=0.5f;
	        getWindow().setGravity(Gravity.BOTTOM);
	        setCancelable(true);
	        setCanceledOnTouchOutside(true);
	        LinearLayout layDialog = (LinearLayout) findViewById(R.id.layDialog);
	        layDialog.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
	        lvBook = (ListView)findViewById(R.id.lvBook);
	        lvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						// The listener runs before dismiss, and position indexes phoneList.
						if(mListener!=null){
							mListener.onItemClick(parent, view, position, id);
						}
						dismiss();
				}
	        	
	        });
	        lvBook.setAdapter(new MyAdatper());
	   }
	        
			private int dip2px(Context context,float dpValue){
			        final float scale=context.getResources().getDisplayMetrics().density;
			        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 60dp at
			        // density 2.625 gives 157.5 + 0.5 = 158.
			        return (int) (dpValue *scale+0.5f);
		    }

		    
			public void refreshData(List<String> phoneList){
				this.phoneList=phoneList;
				if(lvBook!=null){
					// A fresh adapter rebuilds the rows from the new list; before onCreate lvBook
					// is still null, so only the field is set.
					lvBook.setAdapter(new MyAdatper());
				}
			}
			
			  class MyAdatper extends BaseAdapter{
						       
			        @Override
			        public int getCount() {
			            return phoneList.size();
			        }
			 
			        @Override
			        public Object getItem(int position) {
			            return phoneList.get(position);
			        }
			 
			        @Override
			        public long getItemId(int position) {
			            // Every row reports id 0, so the id passed to the listener carries no
			            // information and only position identifies the row.
			            return 0;
			        }
			 
			        @Override
			        public View getView(int position, View convertView,ViewGroup parent) {
			            // A new row view is inflated on each call, and convertView is not reused.
			            View view = getLayoutInflater().inflate(R.layout.dialog_single_select_list_item, null);
			            TextView dialog_content =(TextView)view.findViewById(R.id.dialog_content);
			            dialog_content.setText(phoneList.get(position));
			            View vLineH = view.findViewById(R.id.vLineH);
			            // Only the second-to-last row shows the vLineH view; e.g. with 4 items
			            // only position 2 does, and with a single item getCount() - 2 is -1, so no
			            // row does.
			            if(position==getCount()-2)
			            	vLineH.setVisibility(View.VISIBLE);
			            else 
			            	vLineH.setVisibility(View.GONE);
			            return view;
			        }
			}
	
	
}
