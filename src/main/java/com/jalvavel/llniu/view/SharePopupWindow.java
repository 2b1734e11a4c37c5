/*
 * Shows a full-screen share sheet that sends one fixed title, message, link and image to WeChat
 * (chat or timeline), QQ (chat or Qzone) or Weibo. The constructor stores the content, creates the
 * three SDK clients, wires every button to onClick and starts a background download of the share
 * image. onClick routes each button to shareWX, shareQQ or shareWeibo; each of these bumps a share
 * counter through Utils.updateShareCount and dismisses the popup once its request is sent. Until
 * the download lands, the WeChat thumbnail and the Weibo image fall back to the bundled logo
 * drawable. The QQ and Weibo paths cast the context to Activity, so the popup must be built with
 * an Activity.
 */
package com.jalvavel.llniu.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.jalvavel.llniu.student.R;
import com.jalvavel.llniu.utils.AccessTokenKeeper;
import com.jalvavel.llniu.utils.BaseUiListener;
import com.jalvavel.llniu.utils.Utils;

import org.xutils.x;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {
	private View contentView;
	private Context context;
	private ImageView mFriend, mWX, mQQ, mQQZone, mWB;
	private TextView mGiveUp,mTop;
	/**
	 * Share content set once in the constructor and read by all three share paths.
	 */
	private String shareMsg;
	private String shareTitle;
	private String shareImg;
	private String shareUrl;
	/**
	 * Screen size in pixels, filled once by callWidthAndHeight.
	 */
	private int mWidth, mHeight;
	private Tencent mTencent;
	private IWXAPI api;
	private BaseUiListener QQListener;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private IWeiboShareAPI mWeiboShareAPI;
	private Oauth2AccessToken mAccessToken;
	/**
	 * Written by the background download in downImage; stays null until the fetch returns a
	 * bitmap, and every reader falls back to the logo while it is null.
	 */
	private Bitmap shareBitmap;
	/**
	 * 100x100 copy of shareBitmap, used only as the WeChat thumbnail.
	 */
	private Bitmap shareWXBitmap;

	public SharePopupWindow(Context context, String shareTitle, String shareMsg,
			String shareUrl, String shareImg) {
		contentView = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
		this.context = context;
		this.shareTitle = shareTitle;
		this.shareMsg = shareMsg;
		this.shareUrl = shareUrl;
		this.shareImg = shareImg;

		// The popup itself is sized by MATCH_PARENT below, not by these measured pixels.
		callWidthAndHeight(context);// 获取窗口宽高
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// The backdrop colour has an alpha of 0xaa, so the screen behind the sheet stays visible
		// but dimmed.
		setBackgroundDrawable(new ColorDrawable(Color.parseColor("#aa000000")));
		// 点击窗口外部时关闭
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				context.getApplicationContext());
		// Kept in a field so getQQListener returns the same instance that shareToQQ reports to.
		QQListener = new BaseUiListener(context);
		mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// initView needs contentView, and downImage reads shareImg, so both must run after the
		// fields above are set.
		initView();
		downImage();
	}

	/**
	 * 图片在后台下载
	 */
	private void downImage() {
		if (shareBitmap == null) {
			// The fetch runs on a background thread through the xUtils task controller, so the
			// constructor returns before the image arrives.
			x.task().run(new Runnable() {
				@Override
				public void run() {
					shareBitmap = Utils.getBitmapFromUrl(shareImg);
					if (shareBitmap != null) {
						// The image is stretched to exactly 100x100 whatever its shape, e.g. a
						// 640x480 picture loses its 4:3 ratio.
						shareWXBitmap = Bitmap.createScaledBitmap(shareBitmap, 100,
								100, true);
					}
					Log.i("share", "shareImg--" + shareImg);
					Log.i("share", "image down--" + shareBitmap);
				}
			});
		}
	}

	private void initView() {
		mFriend = (ImageView) contentView.findViewById(R.id.popup_share_friend);
		mWX = (ImageView) contentView.findViewById(R.id.popup_share_wx);
		mQQ = (ImageView) contentView.findViewById(R.id.popup_share_qq);
		mQQZone = (ImageView) contentView.findViewById(R.id.popup_share_qqzone);
		mWB = (ImageView) contentView.findViewById(R.id.popup_share_wb);
		mGiveUp = (TextView) contentView.findViewById(R.id.popup_share_giveup);
		mTop = (TextView) contentView.findViewById(R.id.popup_share_top);

		mFriend.setOnClickListener(this);
		mWX.setOnClickListener(this);
		mQQ.setOnClickListener(this);
		mQQZone.setOnClickListener(this);
		mWB.setOnClickListener(this);
		mGiveUp.setOnClickListener(this);
		mTop.setOnClickListener(this);
	}

	// 获取窗口大小
	private void callWidthAndHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mWidth = outMetrics.widthPixels;
		mHeight = outMetrics.heightPixels;
	}

	@Override
	public void onClick(View v) {
		// friend and wx both go to shareWX with flags 1 and 0, qq and qqzone to shareQQ with 0 and
		// 1; the top strip and the give-up text only dismiss.
		switch (v.getId()) {
		case R.id.popup_share_top:
			dismiss();
			break;
		case R.id.popup_share_friend:// 微信朋友圈
			shareWX(1);
			break;
		case R.id.popup_share_wx:// 微信
			shareWX(0);
			break;
		case R.id.popup_share_qq:// qq
			shareQQ(0);
			break;
		case R.id.popup_share_qqzone:// qq空间
			shareQQ(1);
			break;
		case R.id.popup_share_wb:// 微博
			shareWeibo();
			break;
		case R.id.popup_share_giveup:// 放弃
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 微信分享
	 * 
	 * @param flag 0 分享给好友，非 0 分享到朋友圈
	 */
	private void shareWX(int flag) {
		// Without WeChat installed the method toasts and returns before counting the share, and
		// the popup stays open.
		if (!api.isWXAppInstalled()) {
			Utils.showToast(context, "没有安装微信", Toast.LENGTH_SHORT);
			return;
		} else {
			Utils.updateShareCount(context);
			// 初始化一个WXWebpageObject对象
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareUrl;

			// 构造一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			msg.title = shareTitle;
			msg.description = shareMsg;
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.logo);
			// Uses the scaled download when it has arrived, otherwise the logo decoded just above.
			msg.setThumbImage((shareWXBitmap != null) ? shareWXBitmap : bmp);

			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标识一个请求
			req.message = msg;
			// Flag 0 targets a chat session; any other value, e.g. 1 from the friend button, posts
			// to the timeline.
			req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
			dismiss();
		}
	}

	/**
	 * QQ分享
	 * 
	 * @param flag 非 0 时分享到 QQ 空间
	 */
	private void shareQQ(int flag) {
		// QQ shares are counted up front, with no check that the QQ app is present.
		Utils.updateShareCount(context);
		Bundle params = new Bundle();

		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);// 标题
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareMsg);// 摘要
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);// 内容地址
		// A null or empty shareImg is replaced by a fixed logo image address.
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, TextUtils.isEmpty(shareImg) ? 
				"http://static.example/Public/images/logo_120.png" :shareImg);// 网络图片地址
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例应用");// 应用名称
		if (flag != 0) {
			// Any non-zero flag adds the Qzone auto-open flag, so the same QQ share opens the
			// Qzone page.
			params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
		}
		mTencent.shareToQQ((Activity) context, params, QQListener);
		dismiss();
	}

	public BaseUiListener getQQListener() {
		return QQListener;
	}
	
	// 微博授权
	private WeiboAuthListener WBListener = new WeiboAuthListener() {
		@Override
		public void onWeiboException(WeiboException exception) {
		}

		@Override
		public void onComplete(Bundle bundle) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
			// 保存 Token
			AccessTokenKeeper.writeAccessToken(context.getApplicationContext(),newToken);
			Utils.showToast(context, "分享成功", Toast.LENGTH_SHORT);
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * 新浪微博
	 */
	private void shareWeibo() {
		Utils.updateShareCount(context);
		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
				"YOUR_WEIBO_APP_KEY");
		// 注册第三方应用到微博客户端
		mWeiboShareAPI.registerApp();
		// 创建微博分享消息对象
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// The message carries text, a webpage card and an image together.
		weiboMessage.textObject = getTextObj();
		weiboMessage.mediaObject = getWebpageObj();// 分享网页
		weiboMessage.imageObject = getImageObj();// 图片
		// 发送请求消息到微博，唤起微博分享界面
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// When the installed client supports the share API the request goes straight to it.
		if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				mWeiboShareAPI.sendRequest((Activity) context, request);
			} else {
				mWeiboShareAPI.sendRequest((Activity) context, request);
			}
		} else {
			AuthInfo authInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			Oauth2AccessToken accessToken = AccessTokenKeeper
					.readAccessToken(context.getApplicationContext());
			// With no stored token an empty string is passed, and the SDK is given authInfo and
			// WBListener to authorize before sharing.
			String token = "";
			if (accessToken != null) {
				token = accessToken.getToken();
			}
			mWeiboShareAPI.sendRequest((Activity) context, request, authInfo,token, WBListener);
		}
		// Dismissed right after sending, whatever the share's outcome.
		dismiss();
	}

	public IWeiboShareAPI getmWeiboShareAPI() {
		return mWeiboShareAPI;
	}

	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		textObject.text = shareMsg;
		return textObject;
	}

	private WebpageObject getWebpageObj() {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh random GUID identifies each webpage object.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareTitle;
		mediaObject.description = shareMsg;

		// 设置缩略图
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo);
		mediaObject.setThumbImage(bmp);
		mediaObject.actionUrl = shareUrl;
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.logo);
		// Weibo gets the full-size download, not the 100x100 copy, or the logo when none has
		// arrived.
		imageObject.setImageObject((shareBitmap != null) ? shareBitmap : bmp);
		return imageObject;
	}
}
