/*
 * Recharge home page that lists payment channels as an icon grid. initData copies the shared order
 * and, from its amount, updates pay-type availability, builds the icon list in payments and
 * creates the goods-name formatter. initViews then sets up the grid and the amount, subject, unit
 * and user-name labels. Each cell loads its icon asynchronously and adds a badge when the channel
 * is unavailable. A click either opens a qualifying pay type through listener.onCardSelected or
 * shows the channel's shutdown notice, and each view creation increments the launch count in
 * HistoryStore.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.recharge.subject.SubjectFormatterFactory;
import cn.m4399.recharge.model.Order;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.pay.HistoryStore;
import cn.m4399.recharge.pay.PayIconList;
import cn.m4399.recharge.pay.PayTypeVector;
import cn.m4399.recharge.pay.SdkEnvironment;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.InstructionDialog;
import cn.m4399.recharge.utils.common.FtnnLog;

/** 充值首页 */
public class MainFragment extends BaseFragment {
	/**
	 * The adapter and the click listener address entries by index through valueAt, so grid
	 * positions 0..size()-1 follow the array's order, not its keys.
	 */
	private SparseArray<PayIco> payments;
	private GridView gridView;// 支付网格布局
	private SubjectFormatterFactory.Formatter nameResolver;

	private Order order;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(RLayout("m4399_rec_page_main"), container, false);
		initViews();
		// 启动递增
		HistoryStore.incrementLaunch();
		return rootView;
	}

	@Override
	protected void initData() {
		// The amount on this copy drives the availability, the icons and all the labels.
		order = Order.getInstance().copy();

		PayTypeVector.updateAvailability(order.getAmount());
		payments = PayIconList.matchIcons(order.getAmount());
		nameResolver = SubjectFormatterFactory.create();
	}

	protected void initViews() {
		setupGrid();
		setSum();
		setSubject();
		setUnit();
		setRoleInfo();
	}

	private void setSum() {
		TextView sumView = (TextView) findView("sum");
		if (sumView != null) {
			// Shows the order's amount string as is; setUnit sets the unit label separately.
			sumView.setText(order.getAmount());
		}
	}

	private void setSubject() {
		// The goods name the formatter builds from the amount fills the placeholder of the
		// m4399_rec_good_subject template.
		String goods = nameResolver.format(order.getAmount());
		String subject = String.format(RStringStr("m4399_rec_good_subject"), goods);
		TextView subjectView = (TextView) findView("subject");
		if (subjectView != null) {
			subjectView.setText(subject);
		}
	}

	private void setUnit() {
		TextView unitView = (TextView) findView("unit");
		if (unitView != null) {
			unitView.setText(RString("m4399_rec_unit_yuan"));
		}
	}

	private void setRoleInfo() {
		TextView roleInfoView = (TextView) findView("role_info");
		if (roleInfoView != null) {
			roleInfoView.setText(order.getUserName());
		}
	}

	private void setupGrid() {
		gridView = (GridView) findView("payment_gridview");
		// Both the adapter and the click listener read payments, which initData fills.
		gridView.setAdapter(new PaymentAdapter());
		gridView.setOnItemClickListener(new PaymentClickListener());
	}

	private class PaymentAdapter extends BaseAdapter {
		public int getCount() {
			return payments.size();
		}

		public Object getItem(int position) {
			// valueAt, as in getView: positions run 0..size-1 whatever the keys are.
			return payments.valueAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final PayIco payIco = payments.valueAt(position);

			View item;
			if (convertView == null) {
				item = LayoutInflater.from(getActivity()).inflate(RLayout("m4399_rec_item_payment"), null);
			} else {
				item = convertView;
			}
			// 首次启动时隐藏 excessSupported 的渠道
			item.setVisibility(payIco.excessSupported && HistoryStore.isFirstLaunch() ? View.INVISIBLE : View.VISIBLE);
			// 图标
			final ImageView itemImage = (ImageView) item.findViewById(RId("item_image"));
			// 适配支付图标大小
			itemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Loading is asynchronous. A recycled cell takes only the bitmap of the icon it shows now.
			itemImage.setTag(payIco.icoUrl);
			SdkEnvironment.getImageLoader().loadImage(payIco.icoUrl, SdkEnvironment.getDisplayOptions(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (loadedImage != null && imageUri.equals(itemImage.getTag())) {
								// Availability is read when the bitmap arrives and chooses between
								// the plain icon and the badged one.
								Drawable icon = buildPaymentIcon(payIco.isAvailable(), loadedImage);
								itemImage.setImageDrawable(icon);
							}
						}
					});
			// 文字
			TextView itemText = (TextView) item.findViewById(RId("item_text"));
			itemText.setText(payIco.name);

			return item;
		}
	}

	private class PaymentClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PayIco payIco = payments.valueAt(position);
			FtnnLog.d("MainFragment", payIco);
			// When isAvailable() is true, the first enabled pay type that is open now is opened.
			// Otherwise the shutdown notice is shown instead.
			if (payIco.isAvailable()) {
				// 打开第一个符合条件的支付方式
				for (Integer typeId : payIco.payTypeIds) {
					PayType payType = PayTypeVector.getPayType(typeId);
					FtnnLog.d("MainFragment", typeId + ": " + payType);
					if (payType.enabled && payType.isOpenNow()) {
						listener.onCardSelected(typeId);
						return;
					}
				}
			} else {
				showTip(payIco.shutdownNotice);
			}

		}
	}

	private void showTip(String tip) {
		InstructionDialog dialog = new InstructionDialog(getActivity());
				// The notice appears under a title built from the maintenance title and channel
				// strings.
				dialog.setTitle(String.format(RStringStr("m4399_rec_mt_title"),
						RStringStr("m4399_rec_mt_channel")));
		dialog.setMessage(tip);

		dialog.show();
	}

	/**
	 * 生成Icon
	 * 
	 * @param available
	 *            为 false 时叠加角标
	 * @param src
	 *            影像
	 * @return new Drawable
	 */
	private Drawable buildPaymentIcon(boolean available, Bitmap src) {
		BitmapDrawable icon = new BitmapDrawable(getResources(), src);
		// Only an unavailable icon gets the maintenance badge, layered over the bitmap at full bounds.
		if (available) {
			return icon;
		}

		Drawable subScript = getResources().getDrawable(RDrawable("m4399_rec_mt_subscript"));
		Drawable[] layers = new Drawable[] { icon, subScript };
		return new LayerDrawable(layers);
	}
}
