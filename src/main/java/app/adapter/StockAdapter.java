/*
 * Binds stock rows showing the name, a market tag with its currency sign, the code, formatted
 * value and price, the change, and a favourite toggle. Favourite state lives in the shared
 * AppGlobals.pendingIds collection, keyed by stock code. Each toggle updates that collection,
 * saves it to preferences under FAVORITE_STOCKS, and posts a message to the Handler supplied by
 * the owner. Rows are recycled through a holder kept in the view tag.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.AppGlobals;
import app.base.ImageListAdapter;
import app.util.ClickUtils;
import app.util.PrefUtils;
import app.util.StringUtils;

import com.beldevo.client.R;
import com.beldevo.client.entity.Tblstock;

import java.text.DecimalFormat;
import java.util.List;

public class StockAdapter extends ImageListAdapter<Tblstock> {

	public class StockHolder {
		public TextView title = null;
		public TextView hkTag = null;
		public TextView usTag = null;
		public TextView code = null;
		public TextView marketValue = null;
		public TextView currentPrice = null;
		public TextView riseAndFall = null;
		public ImageView favButton = null;
		public TextView unit = null;
	}
	
	/**
	 * Receives what 5 after a code is removed from favourites and what 6 after one is added, with
	 * the stock code as the message object in both cases.
	 */
	public Handler handler;
	
	public StockAdapter(Context context, List<Tblstock> items, int layoutId,
			int itemXmlId, Handler handler) {
		super(context, items, layoutId, itemXmlId);
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		StockHolder sh;
		// With no view to recycle, a row is inflated and its holder saved as the tag.
		if (view == null) {
			sh = new StockHolder();
			view = inflater.inflate(layoutId, null);
			sh.title = (TextView)view.findViewById(R.id.tv_title);
			sh.hkTag = (TextView)view.findViewById(R.id.tv_hk_tag);
			sh.usTag = (TextView)view.findViewById(R.id.tv_us_tag);
			sh.code = (TextView)view.findViewById(R.id.tv_code);
			sh.marketValue = (TextView)view.findViewById(R.id.tv_marketvalue);
			sh.currentPrice = (TextView)view.findViewById(R.id.tv_currentprice);
			sh.riseAndFall = (TextView)view.findViewById(R.id.tv_riseAndfall);
			sh.favButton = (ImageView)view.findViewById(R.id.img_btn);
			sh.unit = (TextView)view.findViewById(R.id.tv_unit);
			view.setTag(sh);
		} else {
			sh = (StockHolder)view.getTag();
			// A reused view with no holder tag is replaced by a fresh inflation.
			if (sh == null) {
				sh = new StockHolder();
				view = inflater.inflate(layoutId, null);
				sh.title = (TextView)view.findViewById(R.id.tv_title);
				sh.hkTag = (TextView)view.findViewById(R.id.tv_hk_tag);
				sh.usTag = (TextView)view.findViewById(R.id.tv_us_tag);
				sh.code = (TextView)view.findViewById(R.id.tv_code);
				sh.marketValue = (TextView)view.findViewById(R.id.tv_marketvalue);
				sh.currentPrice = (TextView)view.findViewById(R.id.tv_currentprice);
				sh.riseAndFall = (TextView)view.findViewById(R.id.tv_riseAndfall);
				sh.favButton = (ImageView)view.findViewById(R.id.img_btn);
				sh.unit = (TextView)view.findViewById(R.id.tv_unit);
				view.setTag(sh);
			}
		}

		final Tblstock stock = items.get(position);
		sh.title.setText(stock.getName());
		// A type of ".hk" shows the HK tag with HK$, ".nyse" or ".nasdaq" shows the US tag with $,
		// and any other type hides both tags and uses ￥.
		if (".hk".equals(stock.getType())) {
			sh.hkTag.setVisibility(View.VISIBLE);
			sh.usTag.setVisibility(View.GONE);
			sh.unit.setText("HK$");
		}else if (".nyse".equals(stock.getType()) || ".nasdaq".equals(stock.getType())) {
			sh.hkTag.setVisibility(View.GONE);
			sh.usTag.setVisibility(View.VISIBLE);
			sh.unit.setText("$");
		} else {
			sh.hkTag.setVisibility(View.GONE);
			sh.usTag.setVisibility(View.GONE);
			sh.unit.setText("￥");
		}
		sh.code.setText(stock.getCode());
		// The "#0.00" pattern always prints two decimals and at least one integer digit, so 0.5
		// becomes 0.50 and 12 becomes 12.00. The value and nprice fields must parse as doubles, or
		// parseDouble throws NumberFormatException.
		DecimalFormat df = new DecimalFormat("#0.00");
		sh.marketValue.setText(df.format(Double.parseDouble(stock.getValue())));
		sh.currentPrice.setText(df.format(Double.parseDouble(stock.getNprice())));
		// When updown is empty the change text is cleared and the selected state reset, so a
		// recycled view does not show another item's change.
		if (!StringUtils.isEmpty(stock.getUpdown())) {
			sh.riseAndFall.setText(df.format(Double.parseDouble(stock.getUpdown())));
			// The sign is read from the first character of the raw string, not from the parsed
			// number: "-1.2" leaves the view unselected, while "1.2" selects it.
			if ("-".equals(stock.getUpdown().substring(0,1))) {
				sh.riseAndFall.setSelected(false);
			} else {
				sh.riseAndFall.setSelected(true);
			}
		} else {
			sh.riseAndFall.setText("");
			sh.riseAndFall.setSelected(false);
		}
		// The selection is rebuilt from membership in the shared collection on every bind, because
		// a recycled row may still carry another stock's state.
		if (AppGlobals.pendingIds.contains(stock.getCode())) {
			sh.favButton.setSelected(true);
		} else {
			sh.favButton.setSelected(false);
		}
		sh.favButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When ClickUtils.isFastClick reports true, the click is ignored and nothing is
				// changed or sent.
				if (ClickUtils.isFastClick())
					return;
				// The view's own selected flag decides the direction. The global collection is
				// changed before it is serialised, so the saved string and the handler message
				// both reflect the new state.
				if(v.isSelected()){ 
					v.setSelected(false);
					AppGlobals.pendingIds.remove(stock.getCode());//同步全局变量
					PrefUtils.putString(StockAdapter.this.context, PrefUtils.FAVORITE_STOCKS, StringUtils.listToString(AppGlobals.pendingIds));//写入loacal
					handler.obtainMessage(5, stock.getCode()).sendToTarget();
				}else{
					v.setSelected(true);					
					AppGlobals.pendingIds.add(stock.getCode());//同步全局变量
					PrefUtils.putString(StockAdapter.this.context, PrefUtils.FAVORITE_STOCKS, StringUtils.listToString(AppGlobals.pendingIds));//写入loacal
					handler.obtainMessage(6, stock.getCode()).sendToTarget();
				}
			}
		});
		
		return view;
	}

}
