/*
 * Builds the about screen, which shows the app version, contact, QR code, protocol and privacy
 * links, and feedback and group-join entries, and wires several hidden gestures. Tagged views
 * share the activity's onClick, which switches on the integer tag (1 feedback, 2 grade, 3
 * protocol, 4 privacy, 5 group) and sends web links through openWebPage. Four views share one
 * three-slot timestamp buffer, so three quick taps spread across them within a second trigger
 * whichever view got the last tap: debug mode, log page, AB-test dialog or cache reset. The
 * AB-test dialog passes its text to handleAbTestInput, which writes or deletes a hidden file on
 * external storage off the main thread and posts the toast and dismiss back through mainHandler.
 */
package com.melsanor.dzang.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceIdUtil;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.melsanor.dzang.GameUtil;
import com.melsanor.dzang.R;
import com.melsanor.dzang.about.dump.DataDumper;
import com.melsanor.dzang.about.resources.ResourceIds;
import com.melsanor.dzang.common.StorageInfo;
import com.melsanor.dzang.common.WebViewActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class AboutActivity extends BaseActivity implements OnClickListener {
	/**
	 * Always this activity once onCreate has run; it is kept so anonymous listeners can reach it
	 * without AboutActivity.this.
	 */
	private Context context;
	private TextView appNameView;
	private TextView gradeView;
	private TextView helpFeedbackView;
	private ImageView logoView;

	private DataDumper dataDumper;

	/**
	 * Filled in onCreate from DualaidApkInfoUser; -1 only until then.
	 */
	int mainChannel = -1;
	int subChannel = -1;

	/** 连续点击,保存时间戳*/
	long[] clickTimestamps = new long[3];

	/**
	 * Scratch holder for the view id being wired at each step of onCreate; it is overwritten
	 * several times and read nowhere else.
	 */
	private int currentViewId;
	private String logTag = "AboutActivity";

	/** qq群号、key*/
	private SharedPreferences appConfigPrefs;

	/**
	 * Bound to the main looper so work started on a background thread can post UI updates such as
	 * toasts and dialog dismissal back to the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android only accepts a window feature request before content is added, so this must stay
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		context = this;

		dataDumper = new DataDumper(this, this);
		mainChannel = DualaidApkInfoUser.getMainChId(context);
		subChannel = DualaidApkInfoUser.getSubChId(context);

		setContentView(R.layout.mp7);

		ImageButton imageButtonBack = ((ImageButton) findViewById(R.id.iv_back));
		imageButtonBack.setImageDrawable(getResources().getDrawable(
				R.drawable.button_back_normal_black));
		imageButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePage();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the back button's own window token, so hiding the keyboard needs no focused
				// view.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		TextView textViewVersion = (TextView) findViewById(R.id.tv_version);
		PackageManager pm = context.getPackageManager();
		try {
			// Package lookup failures go to the empty catch below, leaving the version text blank
			// and without the debug-mode tap listener.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			if (info != null) {
				textViewVersion.setText("V " + info.versionName);
				textViewVersion.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shifts the shared buffer left and stores now in the last slot. Taps at
						// 0, 400 and 800 ms give [0, 400, 800], and 800 - 0 < 1000 triggers. On
						// the very first tap the buffer is [0, 0, now], so the gap is huge and
						// nothing fires.
						System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
						clickTimestamps[clickTimestamps.length - 1] = System.currentTimeMillis();
						if (System.currentTimeMillis() - clickTimestamps[0] < 1000) {
							// 连续点击版本号，该日志，查看是否启用Debug模式
							StorageInfo.enableDebugMode(context);
						}
					}
				});
			}
		} catch (Exception e) {
			// 不处理
		}

		TextView contactView = (TextView) findViewById(R.id.tv_contact);
		contactView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ContactActivity.class);
				// Pins the intent to this app's own package along with the explicit class.
				intent.setPackage(context.getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Must follow startActivity to replace the default transition with a slide from
				// the left.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			}
		});

		// Resolved by name at run time, so a layout without this id yields 0 or less and the QR
		// entry is left unwired.
		currentViewId = ResourceIdUtil.getId(context, "tv_offical");
		if (currentViewId > 0) {
			TextView downloadQrView = ((TextView) findViewById(currentViewId));
			downloadQrView.setOnClickListener(new OnClickListener() {
				// Set while a click is being handled so a re-entrant click returns at once.
				private boolean clickGuard = false;

				@Override
				public void onClick(View v) {
					if (clickGuard) {
						// 屏蔽连续点击
						return;
					}
					clickGuard = true;

					int idOfDrawable = ResourceIds.getIdOfDrawable(context, "download_qrcode");
					if(idOfDrawable != 0){
						FragmentManager fragmentManager = getSupportFragmentManager();
						// Looks up an existing dialog by the same tag it is shown under, so
						// repeated taps reuse one fragment. The isAdded check below keeps it from
						// being shown twice.
						DownloadQrDialog downloadQrDialog = (DownloadQrDialog) fragmentManager.findFragmentByTag("download_qrcode");
						if(downloadQrDialog == null){
							downloadQrDialog = new DownloadQrDialog();
						}

						try {
							if(!downloadQrDialog.isAdded()){
								downloadQrDialog.show(fragmentManager, "download_qrcode");
							}
						}catch (Exception e){
							e.printStackTrace();
							Log.e(logTag, "e:" + e.getLocalizedMessage());
						}
					}else{
						// Reached when the QR drawable cannot be found; the hook does nothing.
						AboutActivity.emptyHook(v.getContext());
					}

					clickGuard = false;
				}
			});
		}

		currentViewId = R.id.tv_protocol;
		if (currentViewId > 0) {
			TextView protocolView = ((TextView) findViewById(currentViewId));
			if(protocolView != null){
				// The tag is the case number that onClick parses and switches on, here 3 for the
				// service protocol page.
				protocolView.setTag(3);
				protocolView.setOnClickListener(this);
			}
		}

		TextView privacyView = (TextView) findViewById(R.id.tv_privacy);
		privacyView.setTag(4);
		privacyView.setOnClickListener(this);

		// This view has no tag; onClick recognises it by id before parsing any tag.
		findViewById(R.id.tv_privacy_summary).setOnClickListener(this);

		LinearLayout companyView = (LinearLayout) findViewById(R.id.ll_company);
		// The company block is hidden on every build.
		companyView.setVisibility(View.GONE);

		logoView = (ImageView) findViewById(R.id.iv_logo);
		if (logoView != null) {
			logoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
					clickTimestamps[clickTimestamps.length - 1] = System.currentTimeMillis();
					if (System.currentTimeMillis() - clickTimestamps[0] < 1000) {
						// Shares the timestamp buffer with the version, app name and top views, so
						// the third of three quick taps opens the log page if it lands here.
						StorageInfo.showLogPage(AboutActivity.this);
					}
				}
			});
		}

		appNameView = (TextView) findViewById(R.id.tv_app_name);
		if (appNameView != null) {
			appNameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
					clickTimestamps[clickTimestamps.length - 1] = System.currentTimeMillis();
					if (System.currentTimeMillis() - clickTimestamps[0] < 1000) {
						// Three taps within a second ending on the app name open the AB-test group
						// dialog.
						showAbTestDialog();
					}
				}
			});
		}

		currentViewId = R.id.textView_help_feedback;
		if (currentViewId > 0) {
			helpFeedbackView = (TextView) findViewById(R.id.textView_help_feedback);
			helpFeedbackView.setTag(1);
			helpFeedbackView.setOnClickListener(this);
		}

		currentViewId = R.id.textView_grade;
		if (currentViewId > 0) {
			gradeView = (TextView) findViewById(R.id.textView_grade);
			// The grade entry is hidden at once, yet keeps its click and long-press listeners.
			gradeView.setVisibility(View.GONE);
			gradeView.setTag(2);
			gradeView.setOnClickListener(this);
			gradeView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so no normal click follows it.
					dumpAppData();
					return true;
				}
			});
		}

		//隐藏主中心的公司信息
		TextView company = (TextView) findViewById(ResourceIdUtil.getId(context, "tv_company"));
		int subCh = DualaidApkInfoUser.getSubChId(context);
		int mainCh = DualaidApkInfoUser.getMainChId(context);
		// Hides the separate tv_company text only for this exact main and sub channel pair.
		if (mainCh == 18022 && subCh ==52) {
			company.setVisibility(View.GONE);
		}

		final RelativeLayout qq_group_layout=(RelativeLayout) findViewById(R.id.rl_user_communication);
		qq_group_layout.setOnClickListener(this);
		// Tag 5 routes taps to the group-join case in onClick.
		qq_group_layout.setTag(5);

		TextView groupNum = (TextView) findViewById(R.id.qq_group_num);
		appConfigPrefs = getSharedPreferences("appsConfig",
				Context.MODE_PRIVATE);
		// A group number saved under "qg" overrides the built-in string; a missing or empty value
		// falls back to R.string.qq_group.
		String qq_group = appConfigPrefs.getString("qg", null);
		Log.d(logTag, "qq_group = " + qq_group);
		if (qq_group == null || qq_group.length() == 0) {
			qq_group = getResources().getString(R.string.qq_group);
		}
		groupNum.setText(qq_group);

		View top = findViewById(R.id.top);
		if (top != null) {
			top.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
					clickTimestamps[clickTimestamps.length - 1] = System.currentTimeMillis();
					if (System.currentTimeMillis() - clickTimestamps[0] < 1000) {
						// Unlike the other triple-tap views, this one clears the buffer after
						// firing, so a fourth quick tap does not reset the cache again.
						clickTimestamps = new long[3];
						StorageInfo.resetCache(AboutActivity.this);
					}
				}
			});
		}

	}

	/**
	 * 导出应用数据
	 */
	private void dumpAppData(){
		// The toast is shown before dump() is called, so the user sees it even while the dump is
		// running.
		Toast.makeText(this, ResourceUtil.getString(this, R.string.app_data_dumping), Toast.LENGTH_SHORT).show();
		dataDumper.dump();
	}

	/**
     * 显示软键盘
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is requested first so the keyboard has a target view to attach its input to.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("AboutActivity", "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

	private void showAbTestDialog() {
		final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
		dialog.setCanceledOnTouchOutside(false);
		// The content is set on the dialog's window, and every findViewById below searches that
		// layout.
		dialog.getWindow().setContentView(R.layout.hb5);

		final EditText nickname = (EditText) dialog.findViewById(R.id.et_nickname);
		nickname.setHint("例如：A");
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		tv_title.setText("AB测试分组");

		//唤起软键盘
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard(nickname);
			}
		}, 200);

		//清除输入框中文本
		final ImageView iv_clear = (ImageView) dialog.findViewById(R.id.iv_clear);
		// Computed once from the current text; from then on the TextWatcher keeps the clear icon
		// in step with the field.
		iv_clear.setVisibility(nickname.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
		iv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickname.setText("");
			}
		});
		nickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void afterTextChanged(Editable s) {
				// The OK colour only signals an empty field; OK stays clickable, and empty input
				// clears the stored group.
				TextView ok_btn = (TextView) dialog.findViewById(R.id.tv_ok);
				ok_btn.setTextColor(ResourceUtil.getColor(context,
						TextUtils.isEmpty(s) ? R.color.button_cancel : R.color.button_ok));
				iv_clear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
			}
		});

		nickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				switch (actionId) {
					// Only the Go key submits. Other editor actions return false and keep their
					// default handling.
					case EditorInfo.IME_ACTION_GO:
						handleAbTestInput(nickname,dialog);
						result = true;
						break;
					default:
						break;
				}
				return result;
			}
		});

		TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nickname.setText("");
				nickname.setSelection(0);
				hideKeyboard(v);
                dialog.dismiss();
			}
		});
		TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleAbTestInput(nickname,dialog);
			}
		});
		// Shows the dialog only while the activity is not finishing.
		if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * 保存或清空AB测试分组
	 */
	private void handleAbTestInput(EditText nickname_et,Dialog diog){
		// Does nothing, and leaves the dialog open, unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED) && nickname_et != null) {
			//将输入的AB分组写到外部存储的隐藏目录
			String foldPath = Environment.getExternalStorageDirectory().toString() + "/" + "." +
					context.getPackageName() + "/";
			final File changeAb = new File(foldPath + ".test.cfg");

			// Trimmed, so input of spaces only counts as empty and clears the group.
			final String content = nickname_et.getText().toString().trim();
			Log.d("AboutActivity", "handleChangeAbResult: " + content);
			ThreadUtil.runOnBackground(new Runnable() {
				@Override
				public void run() {
					// Empty input deletes the file. A missing file still counts as cleared, and a
					// failed delete shows nothing and keeps the dialog open.
					if(TextUtils.isEmpty(content)){
						if (changeAb != null && changeAb.exists()) {
							if (changeAb != null && changeAb.exists()) {
								if(changeAb.delete()){
									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											ToastUtil.show(context,"已清空AB测试分组数据");
											if(diog!=null){
												diog.dismiss();
											}
										}
									});
								}
							}
						}else{
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(context,"已清空AB测试分组数据");
									if(diog!=null){
										diog.dismiss();
									}
								}
							});
						}
					}else{
						if (changeAb != null) {
							if (changeAb.exists()) {
								// Any old file is removed and the parent folder created before a
								// new file is written.
								changeAb.delete();
							}
							if (!changeAb.getParentFile().exists()) {
								changeAb.getParentFile().mkdirs();
							}
							try {
								changeAb.createNewFile();
								// Writes the group text as UTF-8; closing in the finally releases
								// the stream even when the write throws.
								OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(changeAb),
										"UTF-8");
								BufferedWriter writer = new BufferedWriter(osw);
								Log.d(logTag, "onClick: changeInfo = " + content);
								try {
									writer.write(content);
									writer.flush();
								} finally {
									writer.close();
								}
								// The success toast and dismiss are posted only after the write
								// completed. On an exception the stack trace is printed and the
								// dialog stays open.
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.show(context,"已更新AB测试分组数据，请清除数据后查看");
										if(diog!=null){
											diog.dismiss();
										}
									}
								});
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e){
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getRepeatCount();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app as in the foreground while this page is visible; onStop clears the flag.
		GameUtil.setForeground(true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameUtil.setForeground(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after super.onBackPressed, which already finishes the activity by default.
		closePage();
	}

	/** 关闭页面 */
	private void closePage() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Checked by id before the tag is parsed, because this view carries no tag.
		if (v.getId() == R.id.tv_privacy_summary) {
			openWebPage(CommonData.PRIVACY_SUMMARY_MAJIA_URL, "privacy");
		} else {
			// The tag is set as an Integer and parsed back from its string form. A value outside 1
			// to 5 matches no case and does nothing.
			int type=Integer.parseInt(v.getTag().toString());
			switch (type) {
			case 1:
				// Reports a feedback event, then opens the feedback page.
				EventTracker.getInstance()
						.newEvent()
						.setCategory(105)
						.setAction(1)
						.markFeedback()
						.report(context);


				Intent intent = new Intent();
				intent.setClass(context, FeedbackActivity.class);
				intent.setPackage(getPackageName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;

			case 2:
				EventTracker.getInstance()
						.newEvent()
						.setCategory(105)
						.setAction(1)
						.markGrade()
						.report(context);

				// Reports a grade event, then hands over to the app rater.
				AppRater.rate(context);
				break;
			case 3:
				openWebPage(CommonData.APP_SERVICE_PROTOCOL_25_URL, "protocol");
				break;
			case 4:
				openWebPage(CommonData.PRIVACY_25_URL, "privacy");
				break;
			case 5:
				// A join key saved under "qgk" overrides the built-in R.string.qq_group_key; a
				// missing or empty value falls back to it.
				String key = appConfigPrefs.getString("qgk", null);
				if (key == null || key.length() == 0) {
					key = getResources().getString(R.string.qq_group_key);
				}
				GameUtil.joinQqGroup(context, key);
				break;
			}
		}
	}

	public static void emptyHook(Context context){

	}

	private void openWebPage(String url, String from) {
		Intent intent = new Intent(context, WebViewActivity.class);
		// WebViewActivity reads the target under "click_url" and the calling entry under "from".
		intent.putExtra("click_url", url);
		intent.putExtra("from", from);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

}
