/*
 * Builds and drives one pet's avatar card. initView inflates the card, fills in the name and
 * photo, and hides the battery and link icons; it must run before any other method, because they
 * all use the views it sets. setChecked is the main entry: it scales the photo up or down, then
 * reads the BLE connection state to pick a link state for setConnectState. The checked flag is
 * shared state: it gates the scale animations and decides whether stopping the scan spinner
 * reveals the link icon. The spinner runs until a connected state arrives or until the delayed
 * stop posted when it started fires.
 */
package com.ixdevia.pet.ui.home;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevia.pet.R;
import com.ixdevia.pet.database.db.Pet;
import com.ixdevia.pet.utils.RoundPicUtil;

import dolphin.tools.ble.BleConnectState;
import dolphin.tools.ble.BleServer;

import org.apache.commons.codec.binary.Base64;

/** 
* @ClassName: PetPicView 
* @Description: 宠物图片类
*/

public class PetPicView {
	Context context;//活动句柄
	public Pet pet;//宠物信息
	private State mState;//连接状态
	private View view;//Inflate的View
	public ImageView petPic; // 宠物图片
	private TextView petName; // 宠物名字
	public ImageView power; // 手环电量
	public ImageView main_conn_title; // 是否连接
	public ImageView main_conn_title_anim; // 搜索动画
	public ImageView main_conn_title_bg;
	private Animation operatingAnim;//动画
	public Boolean checked = false;//是否处于选中的中间位置
	
	/**
	 * Holds only the pet; the views are not found until initView runs.
	 */
	public PetPicView(Pet pet) {
		this.pet = pet;
	}
	
	/** 
	* @Title: initView 
	* @Description: 初始化View
	*/
	public View initView(Activity act, ViewGroup container) {
		context = act;
		// 使用中间PICVIEW布局
		view = act.getLayoutInflater().inflate(R.layout.view_petpic, container);
		petPic = (ImageView) view.findViewById(R.id.iv_pic);// 宠物图片
		petName = (TextView) view.findViewById(R.id.tv_name);// 宠物名字
		main_conn_title = (ImageView) view.findViewById(R.id.main_conn_title);// 连接状态
		main_conn_title_anim = (ImageView) view.findViewById(R.id.main_conn_title_anim);// 正在连接的动画
		main_conn_title_bg = (ImageView) view.findViewById(R.id.main_conn_title_bg);// 正在连接的底层动画
		power = (ImageView) view.findViewById(R.id.iv_electricity);// 电量
		updatePhoto();//更新图片
		power.setVisibility(View.GONE);//隐藏电量
		main_conn_title.setVisibility(View.GONE);//隐藏连接状态
		main_conn_title_anim.setVisibility(View.GONE);//隐藏动画
		petName.setText(pet.getNickname());//设置宠物名字
		return view;
	}
	
	/** 
	* @Title: updatePhoto 
	* @Description: 更新宠物图片
	*/
	public void updatePhoto() {
		// A non-empty photo string is taken as Base64 image data; otherwise a default drawable is
		// chosen from the pet type.
		if (pet.getPhoto() != null && !"".equals(pet.getPhoto())) {
			try {
				byte bb[] = Base64.decodeBase64(pet.getPhoto().getBytes());
				Bitmap output = BitmapFactory.decodeByteArray(bb, 0, bb.length);
				// decodeByteArray returns null for bytes that are not an image, and then the
				// current picture is left as it is.
				if (output != null) {
					petPic.setImageBitmap(RoundPicUtil.toRoundBitmap(output));
				}
			} catch (Exception e) {
				// Decoding errors are only logged, which leaves the previous picture in place.
				e.printStackTrace();
			}
		} else {
			// Type 1 selects the cat drawable and any other number selects the dog one; a
			// non-numeric type makes parseInt throw NumberFormatException.
			if (Integer.parseInt(pet.getType()) == 1)//如果是猫
				petPic.setImageResource(R.drawable.cat_default);
			else//如果是狗
				petPic.setImageResource(R.drawable.dog_default);
		}
	}
	
	/** 
	* @Title: setBattery 
	* @Description: 设置手环电量
	*/
	public void setBattery(int process) {
		// Below 20 the low-battery icon shows, so 19 shows it and 20 hides it.
		if (process < 20)
			power.setVisibility(View.VISIBLE);
		else
			power.setVisibility(View.GONE);
	}
	
	/** 
	* @Title: setConnectState 
	* @Description: 设置连接状态
	*/
	public void setConnectState(State connectState) {
		//根据连接状态进行变量设置
		switch (connectState) {
		// Shows the spinner and its backdrop and hides the status icon, which stopScanAnim reveals
		// later if the card is checked.
		case DISCONNECT:
			mState=State.DISCONNECT;
			main_conn_title_anim.setVisibility(View.VISIBLE);
			main_conn_title_bg.setVisibility(View.VISIBLE);
			main_conn_title.setVisibility(View.GONE);
			main_conn_title.setImageResource(R.drawable.main_conn_cut);
			startScanAnim();
			break;
		// Visibility is left to stopScanAnim, which shows the status icon only when checked is
		// true.
		case CONNECTED:
			mState=State.CONNECTED;
			main_conn_title.setImageResource(R.drawable.main_selector_connect);
			stopScanAnim();
			break;
		// Hides all three link views; setChecked(false) reaches this after checked has been
		// cleared.
		case CONNECTFAILED:
			mState=State.CONNECTFAILED;
			main_conn_title.setVisibility(View.GONE);
			main_conn_title_bg.setVisibility(View.GONE);
			main_conn_title_anim.setVisibility(View.GONE);
			break;
		// CONNECTING falls here and changes nothing.
		default:
			break;
		}
	}
	
	/** 
	* @Title: startScanAnim 
	* @Description: 开始动画
	*/
	private void startScanAnim() {
		// If Bluetooth is off, no spinner starts, so the DISCONNECT views stay up without motion
		// and without a timed stop.
		if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			// One full turn around the view's centre every 600 ms, repeated until it is cleared.
			operatingAnim = new RotateAnimation(0.0f, 359f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			operatingAnim.setDuration(600);
			operatingAnim.setRepeatCount(Animation.INFINITE);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			main_conn_title_anim.startAnimation(operatingAnim);
			// The Handler uses the calling thread's looper. Each start posts its own 20000 ms stop,
			// which ends only the scan that posted it.
			final Animation started = operatingAnim;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (operatingAnim == started)
						stopScanAnim();
				}
			}, 20000);
		}
	}
	
	/** 
	* @Title: stopScanAnim 
	* @Description: 停止动画
	*/
	private void stopScanAnim() {
		// Only the centred card swaps the spinner for the status icon; an unchecked card keeps its
		// views as they are.
		if(checked){
			main_conn_title_anim.setVisibility(View.GONE);
			main_conn_title_bg.setVisibility(View.GONE);
			main_conn_title.setVisibility(View.VISIBLE);
		}
		// Setting this to null marks that no spinner runs, which also turns any pending timed stop
		// into a no-op.
		if (operatingAnim != null) {
			main_conn_title_anim.clearAnimation();
			operatingAnim = null;
		}
	}
	
	/** 
	* @Title: setPower 
	* @Description: 设置电量提示，电量不足时闪烁显示
	*/
	public void setPower(Boolean hasPower) {
		if (hasPower){
			power.setVisibility(View.GONE);
		}else{
			// Fades between 10% and full opacity over 3 s in each direction, repeating without
			// end.
			power.setVisibility(View.VISIBLE);
			//淡入淡出动画
			AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
			alphaAnimation1.setDuration(3000);
			alphaAnimation1.setRepeatCount(Animation.INFINITE);
			alphaAnimation1.setRepeatMode(Animation.REVERSE);
			power.setAnimation(alphaAnimation1);
			alphaAnimation1.start();
		}
	}
	
	/** 
	* @Title: setChecked 
	* @Description: 设置是否在中间，处于中间开始放大动画
	*/
	public void setChecked(Boolean check) {
		// doAnimation sets checked before setConnectState runs, so CONNECTED here reveals the
		// status icon through stopScanAnim.
		if (check) {
			doAnimation();//动画
			//根据连接状态进行连接动画
			if(BleServer.getInstance(context).getmConnectionState()== BleConnectState.CONNECTED){
				setConnectState(State.CONNECTED);
			}else{
				setConnectState(State.DISCONNECT);
			}
		}else{
			// Shrinks the photo back, then hides every link view.
			resetAnimation();
			setConnectState(State.CONNECTFAILED);
		}
	}
	
	/** 
	* @Title: doAnimation 
	* @Description: 进行动画，宠物图片放大
	*/
	private void doAnimation() {
		// The checked guard keeps repeated calls from starting a second scale-up.
		if (!checked) {
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f,
					1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(1000);
			// Fill-after holds the photo at 1.2x after the animation ends, until resetAnimation
			// scales it back.
			scaleAnimation.setFillAfter(true);
			scaleAnimation.setFillEnabled(true);
			petPic.setAnimation(scaleAnimation);
			scaleAnimation.start();
			checked = true;
		}
	}
	
	/** 
	* @Title: resetAnimation 
	* @Description: 重置动画
	*/
	private void resetAnimation() {
		if (checked) {
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.0f,
					1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(1000);
			scaleAnimation.setFillAfter(true);
			scaleAnimation.setFillEnabled(true);
			petPic.setAnimation(scaleAnimation);
			checked = false;
			scaleAnimation.start();
		}
	}

	/**
	 * toString gives the numeric code rather than the name; for example, CONNECTED gives "3".
	 */
	public enum State {
		DISCONNECT(1), CONNECTING(2), CONNECTED(3), CONNECTFAILED(4);// 断开
																// 正在连接
																// 已经连接
																// 连接失败
		private int nCode;

		private State(int _nCode) {
			this.nCode = _nCode;
		}

		@Override
		public String toString() {
			return String.valueOf(this.nCode);
		}
	}

}
