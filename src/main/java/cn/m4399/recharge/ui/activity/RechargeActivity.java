/*
 * Hosts the recharge flow in one activity whose single container swaps pay-type fragments. It
 * starts from the pay hall (type 67) and, when the "dId" extra names another type, opens that type
 * on top of the hall. Fragments call back through the listener methods, and those calls all reach
 * switchFragment with a mode value. currentFragmentId and backStackIds track the shown type in
 * step with the fragment manager's back stack. Result fragments are queued and pushed at the next
 * onResumeFragments. finish() may first offer an SMS payment dialog; otherwise it reports a
 * cancelled payment and closes.
 */
package cn.m4399.recharge.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayResultRef;
import cn.m4399.recharge.model.callback.ActivityResultHandler;
import cn.m4399.recharge.pay.HistoryStore;
import cn.m4399.recharge.pay.PayChannelSets;
import cn.m4399.recharge.pay.SdkEnvironment;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.ui.fragment.factory.FragmentRegistry;
import cn.m4399.recharge.ui.fragment.other.MainFragment;
import cn.m4399.recharge.ui.fragment.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.SmsHintDialog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.Stack;

public class RechargeActivity extends FragmentActivity implements BaseFragment.FragChangedListener {
	/**
	 * Resolved by resource name when the activity is constructed; every transaction in this class
	 * targets this container.
	 */
	private final int fragmentContainerId = FtnnRes.RId("frag_content");

	/**
	 * Type id of the fragment now shown, 67 while the hall is up; it is pushed onto backStackIds
	 * before each stacked switch and restored from it on back.
	 */
	private int currentFragmentId;
	private Stack<Integer> backStackIds;
	/**
	 * Result fragments queued by onShowResult; onResumeFragments takes one per call, the last
	 * added first.
	 */
	private Stack<PayResultRef> pendingPayResults;
	/**
	 * Set to the last switched-to fragment that implements ActivityResultHandler; switching to a
	 * fragment that does not implement it leaves the previous handler in place.
	 */
	private ActivityResultHandler activityResultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(RechargeSettings.getSettings().getOrientation());
        
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

		backStackIds = new Stack<Integer>();
		pendingPayResults = new Stack<PayResultRef>();

		setContentView(FtnnRes.RLayout("m4399_rec_page_pay_activity"));
		// With no "dId" extra the default 67 opens only the hall.
		initFragment(getIntent().getIntExtra("dId", 67));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Rect contentRect = new Rect();
		getWindow().getDecorView().getHitRect(contentRect);

		// A touch whose point falls outside the decor view's hit rectangle is consumed here and
		// never reaches the views.
		if (!contentRect.contains((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Runs only when no view consumed the touch, so a down event on empty space hides the soft
		// keyboard before normal handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void initFragment(int payTypeId) {
        showMainFragment();
        // 67 is the pay hall itself; any other type is opened on top of it.
        if (payTypeId != 67) {
            // Mode 6 is 2|4: the hall is added to the back stack and the change animates, so back
            // returns to the hall.
            gotoNewFragment(payTypeId, 6);
        }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// super pops the fragment manager's back stack, or finishes when it is empty; the id stack
		// is popped in step so currentFragmentId names the fragment now visible.
		if (!backStackIds.isEmpty()) {
			currentFragmentId = backStackIds.pop();
		}
	}

	/**
	 * The SMS hint is offered only if it is the first launch, the shown type is not a hidden
	 * channel, the payment is unhandled, an SMS type exists and its fragment can be built. If any
	 * check fails, the code takes the plain cancel-and-finish path.
	 */
	@Override
	public void finish() {
		// Show dialog as needed.
		if (HistoryStore.isFirstLaunch() && !PayChannelSets.hiddenChannelIds.contains(currentFragmentId))
			if (!HistoryStore.isHandled()) {
				final int smsPayType = SdkEnvironment.getSmsType();
				if (smsPayType != -1) {
					final TypeFragment typeFragment = FragmentRegistry.create(smsPayType, this);
					if (typeFragment != null) {
						final SmsHintDialog dialog = new SmsHintDialog(this);
						dialog.setCancelListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								notifyPayCancelled();
								// Calls the superclass finish directly, so this override and its
								// dialog are not entered again.
								RechargeActivity.super.finish();
							}
						});
						dialog.setPayListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Paying keeps the activity open and shows the SMS fragment
								// instead of finishing.
								switchFragmentWithMode(typeFragment, smsPayType);
								dialog.dismiss();
							}
						});
						dialog.show();
						HistoryStore.incrementLaunch();
						// Returning here leaves the activity open until the user picks a dialog
						// button.
						return;
					}
				}
			}

		notifyPayCancelled();
		super.finish();
	}

	// Notify that pay is canceled by default.
	private void notifyPayCancelled() {
		if (!HistoryStore.isHandled()) {
			// Failure is reported with this code only while HistoryStore says the payment is
			// unhandled.
			int payCode = 6001;
			String content = PayResult.resolveResultText(this, payCode);

			RechargeCenter.sOnPayFinishedListener.onPayFinished(false, payCode, content);
		}
	}

	private void switchFragmentWithMode(TypeFragment fragment, int payType) {
		// From any screen but the hall, the stack is cleared and the hall restored first, so the
		// SMS fragment sits one step above the hall.
		if (currentFragmentId != 67) {
			clearBackStack();
			showMainFragment();
		}
		switchFragment(fragment, payType, 6);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

		if (!pendingPayResults.isEmpty()) {
			// The result fragment is committed here, once fragments are resumed. Pushed with mode
			// 1, it clears the back stack, and only one queued result is shown per resume.
			PayResultRef pendingResult = pendingPayResults.pop();
			if (null != pendingResult) {
				onPushFragment(pendingResult.getFragment(), pendingResult.getId());
			}
		}
	}

	private void showMainFragment() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// Replaced without a back stack entry, so the hall is the bottom of navigation.
		transaction.replace(fragmentContainerId, new MainFragment());
		transaction.commit();
		currentFragmentId = 67;
	}

	private void gotoNewFragment(int typeId, int flags) {
		Log.v("RechargeActivity gotoNewFragment()", "gotoNewFragment id :  " + typeId + "  mode :  " + flags);
		// create returns null when the factory throws, and switchFragment then does nothing.
		TypeFragment fragment = FragmentRegistry.create(typeId, this);
		switchFragment(fragment, typeId, flags);
	}

	private void switchFragment(Fragment fragment, int typeId, int flags) {
		if (null == fragment) {
			return;
		}

		if (shouldClearStack(flags)) {
			clearBackStack();
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Do animation as needed.
		if (shouldAnimate(flags)) {
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		}
		// Insert or replace fragment
		transaction.replace(fragmentContainerId, fragment);
		// Do stacked as needed.
		if (shouldAddToBackStack(flags)) {
			// The id pushed is the type being covered, recorded before currentFragmentId is
			// overwritten below; onBackPressed pops it back.
			transaction.addToBackStack(String.valueOf(currentFragmentId));
			backStackIds.add(currentFragmentId);
		}

		// Allows the commit even after the activity state has been saved, where commit() would
		// throw.
		transaction.commitAllowingStateLoss();
		currentFragmentId = typeId;

		// Set a called listener.
		if (fragment instanceof ActivityResultHandler)
			activityResultHandler = (ActivityResultHandler) fragment;
	}

	private void clearBackStack() {
		final FragmentManager fm = getSupportFragmentManager();
		// The count is re-read each pass, but popBackStack is asynchronous, so the loop pops every
		// entry; backStackIds is cleared with it.
		for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
			fm.popBackStack();
		}
		backStackIds.clear();
	}

	// Mode bits: 1 clears the back stack, 2 adds to it, 4 animates.
	private boolean shouldClearStack(int mode) {
		// Example: mode 6 (binary 110) fails this test and passes the other two, while mode 1 only
		// clears.
		return (mode & 1) == 1;
	}

	private boolean shouldAddToBackStack(int mode) {
		return (mode & 2) == 2;
	}

	private boolean shouldAnimate(int mode) {
		return (mode & 4) == 4;
	}

	@Override
	public final int getCurrentType() {
		return currentFragmentId;
	}

	@Override
	public void onTypeChanged(int payType) {
		// Only the recorded type changes; no transaction is made.
		currentFragmentId = payType;
	}

	@Override
	public void onFinish() {
		// Returns to the hall with an empty back stack.
		clearBackStack();
		showMainFragment();
	}

	@Override
	public void onCardSelected(int payType) {
		// Selecting the type already shown does nothing.
		if (payType != currentFragmentId) {
			gotoNewFragment(payType, 6);
		}
	}

	@Override
	public void onSwitchFragment(BaseFragment frag, int payType) {
		switchFragment(frag, payType, 6);
	}

	@Override
	public void onShowResult(PayResultFragment frag, int payTypeId) {
		// Not shown now; onResumeFragments pushes it later.
		pendingPayResults.add(new PayResultRef(frag, payTypeId));
	}

	@Override
	public void onPushFragment(BaseFragment frag, int payType) {
		// Mode 1 clears the back stack without adding an entry or animating, so back from here
		// does not return to earlier fragments.
		switchFragment(frag, payType, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forward the result to the fragment that asked for it.
		if (null != activityResultHandler)
			activityResultHandler.handleActivityResult(requestCode, resultCode, data);
	}
}
