/*
 * Builds styled dialogs from settings gathered on a nested fluent builder. The setters store
 * title, message, listeners and cancel flags. Each build method creates a new TipDialog, inflates
 * its own layout, binds texts and buttons from those fields, and returns the dialog without
 * showing it. The progress variants also register a listener through the static
 * setOnProgressBarListener of BaseActivity or BaseWebviewActivity, so updates reported there move
 * the dialog's bar and speed label. Build methods only read the builder's fields, so one builder
 * can produce several separate dialogs.
 */
package com.dalteto.zhdc_mobile.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalteto.mobile.pjcd.cmms.live.R;
import com.dalteto.zhdc_mobile.activity.center.PrivacyActivity;
import com.dalteto.zhdc_mobile.base.BaseActivity;
import com.dalteto.zhdc_mobile.base.BaseApplication;
import com.dalteto.zhdc_mobile.base.BaseWebviewActivity;

/**
 * Plain Dialog subclass. All layout and behaviour come from the builder, so an instance made
 * directly through the constructor has no content.
 */
public class TipDialog extends Dialog {

    public TipDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class TipDialogBuilder {
        /**
         * Context the dialogs are created with. It is also used for strings, the size formatter
         * and activity launches, and its type decides which base activity's progress hook
         * showProgressDialog uses.
         */
        private final Context context;

        /**
         * Defaults to false, so touching outside does not close a dialog unless set. Back-key
         * cancellation is on by default through cancelable = true.
         */
        private boolean canceledOnTouchOutside;
        private boolean cancelable = true;

        /**
         * Resource id remembered by setCustomLayout; 0 means no custom layout.
         */
        private int customLayoutRes;
        private View customView;

        private String title;
        private String message;
        private String positiveText;
        private String negativeText;

        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private CompoundButton.OnCheckedChangeListener checkedListener;

        public TipDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Every build method shows this text. The loading dialog hides its label when it is null
         * or empty.
         */
        public TipDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Used by the button dialogs. When it is null or empty they fall back to the app_name
         * string.
         */
        public TipDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Inflates at call time with the builder's context, so each non-zero id creates a fresh
         * view that replaces the previous one. Passing 0 clears both the id and the view.
         */
        public TipDialogBuilder setCustomLayout(int resId) {
            customLayoutRes = resId;
            if (customLayoutRes != 0) {
                customView = LayoutInflater.from(context).inflate(customLayoutRes, null);
            } else {
                customView = null;
            }
            return this;
        }

        /**
         * When left null, the button dialogs hide the positive button and the divider line instead
         * of binding a click.
         */
        public TipDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        /**
         * Only buildLogoutDialog reads it; when it is null, that dialog hides its checkbox.
         */
        public TipDialogBuilder setCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
            checkedListener = listener;
            return this;
        }


        /**
         * Same rule as the positive listener: null hides the negative button and the divider.
         */
        public TipDialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public TipDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public TipDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Progress dialog whose bar is scaled 0..maxProgress, plus a speed line. For example,
         * maxProgress 200 followed by onProgress(50) fills a quarter of the bar. When the context
         * is neither a BaseActivity nor a BaseWebviewActivity, no hook is registered and the bar
         * stays at zero.
         */
        public TipDialog showProgressDialog(int maxProgress) {
            // Views are inflated with the application's context, so they take that context's
            // theme, while the dialog window uses the builder's context. The other build methods
            // repeat this, except buildPermissionDialog.
            Context con = BaseApplication.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final TipDialog dialog = new TipDialog(context, R.style.Dialog);
            View mView = inflater.inflate(R.layout.dialog_progress_tip, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            // MATCH_PARENT width lets the layout fill the width the R.style.Dialog window allows;
            // the height follows the content.
            dialog.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView message = mView.findViewById(R.id.tv_dialog_progress_msg);
            message.setText(this.message);

            final ProgressBar progressBar = mView.findViewById(R.id.progress_dialog_tip);
            final TextView speedText = mView.findViewById(R.id.tv_dialog_progress_speed);

            progressBar.setMax(maxProgress);

            // The anonymous listener captures progressBar and speedText, so each call the base
            // activity makes on it updates this dialog's views directly.
            if (context instanceof BaseActivity) {
                BaseActivity.setOnProgressBarListener(new BaseActivity.onProgressDialogListener() {
                    @Override
                    public void onProgress(int progress) {
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void showSpeend(long speed) {
                        // The speed is formatted as a byte count into a readable size and shown as
                        // "<size>/s" after the rate label.
                        String size = Formatter.formatFileSize(context, speed);
                        speedText.setText("当前速率: " + String.format("%s/s", size));
                    }

                    @Override
                    public void showText(String text) {
                        // Null or empty text is ignored, so the previous line stays visible rather
                        // than being blanked.
                        if (!TextUtils.isEmpty(text)) {
                            speedText.setText(text);
                        }
                    }
                });
            } else if
                    (context instanceof BaseWebviewActivity) {
                // Only progress and speed updates are handled for this hook.
                BaseWebviewActivity.setOnProgressBarListener(new BaseWebviewActivity.onProgressDialogListener() {
                    @Override
                    public void onProgress(int progress) {
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void showSpeend(long speed) {
                        String size = Formatter.formatFileSize(context, speed);
                        speedText.setText("当前速率: " + String.format("%s/s", size));
                    }
                });
            }

            return dialog;
        }

        /**
         * 正常Dialog设置右边
         *
         * @return
         */
        public TipDialog buildPositiveDialog() {
            // Confirm dialog. A button whose listener is null is hidden along with the divider. A
            // click on a shown button first dismisses the dialog, then calls the listener with the
            // dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
            Context con = BaseApplication.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TipDialog dialog = new TipDialog(context, R.style.Dialog);

            View mView = inflater.inflate(R.layout.dialog_positive_tip, null);

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);

            dialog.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvTitle = mView.findViewById(R.id.tv_dialog_title);
            TextView tvMsg = mView.findViewById(R.id.tv_dialog_centent);

            TextView positiveButton = mView.findViewById(R.id.btn_dialog_positive);
            TextView negativeButton = mView.findViewById(R.id.btn_dialog_negative);
            View baseLine = mView.findViewById(R.id.base_dialog_line);

            tvTitle.setText(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
            tvMsg.setText(message);

            // Button labels are replaced only when the stored text is non-empty; otherwise the
            // layout's own labels stay.
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setText(negativeText);
            }

            if (positiveListener != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                // The divider is hidden when either listener is missing, so a single remaining
                // button shows without a separator.
                baseLine.setVisibility(View.GONE);
                positiveButton.setVisibility(View.GONE);
            }

            if (negativeListener != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                baseLine.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }


            return dialog;
        }

        /**
         * 退出提示Dialog，可带勾选框
         *
         * @return
         */
        public TipDialog buildLogoutDialog() {
            // Same binding as buildPositiveDialog, with a checkbox added from dialog_logout_tip.
            // The checkbox state reaches the caller only through checkedListener and is not passed
            // to the button listeners.
            Context con = BaseApplication.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TipDialog dialog = new TipDialog(context, R.style.Dialog);

            View mView = inflater.inflate(R.layout.dialog_logout_tip, null);

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);

            dialog.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvTitle = mView.findViewById(R.id.tv_dialog_title);
            TextView tvMsg = mView.findViewById(R.id.tv_dialog_centent);

            TextView positiveButton = mView.findViewById(R.id.btn_dialog_positive);
            TextView negativeButton = mView.findViewById(R.id.btn_dialog_negative);
            CheckBox selectBox = mView.findViewById(R.id.cb_select);

            View baseLine = mView.findViewById(R.id.base_dialog_line);

            tvTitle.setText(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
            tvMsg.setText(message);

            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setText(negativeText);
            }

            if (positiveListener != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                baseLine.setVisibility(View.GONE);
                positiveButton.setVisibility(View.GONE);
            }

            if (checkedListener != null) {
                // The listener fires on each toggle, independent of button taps, so callers must
                // track the checked state themselves.
                selectBox.setOnCheckedChangeListener(checkedListener);
            } else {
                selectBox.setVisibility(View.GONE);
            }

            if (negativeListener != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                baseLine.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }


            return dialog;
        }

        /**
         * 正常Dialog设置右边(不dismiss)
         *
         * @return
         */
        public TipDialog buildPositiveKeepOpenDialog() {
            // Same layout and binding as buildPositiveDialog, but button clicks do not dismiss. To
            // close the dialog, the listener must call dismiss on the DialogInterface it receives.
            Context con = BaseApplication.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TipDialog dialog = new TipDialog(context, R.style.Dialog);

            View mView = inflater.inflate(R.layout.dialog_positive_tip, null);

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);

            dialog.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvTitle = mView.findViewById(R.id.tv_dialog_title);
            TextView tvMsg = mView.findViewById(R.id.tv_dialog_centent);

            TextView positiveButton = mView.findViewById(R.id.btn_dialog_positive);
            TextView negativeButton = mView.findViewById(R.id.btn_dialog_negative);
            View baseLine = mView.findViewById(R.id.base_dialog_line);

            tvTitle.setText(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title);
            tvMsg.setText(message);

            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setText(negativeText);
            }

            if (positiveListener != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No dismiss here, unlike the confirm dialog; the dialog stays open after
                        // the callback.
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                baseLine.setVisibility(View.GONE);
                positiveButton.setVisibility(View.GONE);
            }

            if (negativeListener != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                baseLine.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }


            return dialog;
        }

        /**
         * loading dialog
         *
         * @return
         */

        public TipDialog buildLoadingDialog() {
            // Spinner dialog with R.style.ShowloadDialogStyle. It has no buttons, so apart from
            // code, only cancelable and canceledOnTouchOutside decide how it can be closed.
            Context con = BaseApplication.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TipDialog dialog = new TipDialog(context, R.style.ShowloadDialogStyle);

            View mView = inflater.inflate(R.layout.dialog_loading, null);

            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView tvMsg = mView.findViewById(R.id.tv_loadingmsg);
            // An empty message hides the label entirely, leaving only the spinning image.
            if (TextUtils.isEmpty(message)) {
                tvMsg.setVisibility(View.GONE);
            } else {
                tvMsg.setText(message);
                tvMsg.setVisibility(View.VISIBLE);
            }

            // The animation starts at build time, before the dialog is shown.
            Animation loadingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_progressloading);
            View image = mView.findViewById(R.id.loadingImageView);
            image.startAnimation(loadingAnim); //启动动画


            return dialog;
        }

        /**
         * Progress dialog with an extra button wired to the caller's listener; that button does
         * not dismiss on its own. Unlike showProgressDialog, this method always registers with
         * BaseActivity, whatever the builder's context type.
         */
        public TipDialog buildProgressPackageDialog(int maxProgress, View.OnClickListener listener) {
            Context con = BaseApplication.getInstance().getContext();
            LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final TipDialog dialog = new TipDialog(context, R.style.Dialog);
            View mView = inflater.inflate(R.layout.dialog_progress_package, null);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView message = mView.findViewById(R.id.tv_dialog_progress_msg);
            message.setText(this.message);

            final ProgressBar progressBar = mView.findViewById(R.id.progress_dialog_tip);
            final TextView speedText = mView.findViewById(R.id.tv_dialog_progress_speed);

            Button btn = mView.findViewById(R.id.btn_progress_dialog);

            btn.setOnClickListener(listener);
            progressBar.setMax(maxProgress);
            BaseActivity.setOnProgressBarListener(new BaseActivity.onProgressDialogListener() {
                @Override
                public void onProgress(int progress) {
                    progressBar.setProgress(progress);
                }

                @Override
                public void showSpeend(long speed) {
                    String size = Formatter.formatFileSize(context, speed);
                    speedText.setText("当前速率: " + String.format("%s/s", size));
                }

                @Override
                public void showText(String text) {
                    if (!TextUtils.isEmpty(text)) {
                        speedText.setText(text);
                    }
                }
            });

            return dialog;
        }

        @SuppressLint("InflateParams")
        public TipDialog buildPermissionDialog(View.OnClickListener yesListener) {
            // Cancelable is forced to false. The builder's cancel flags, title, message and
            // listeners are not used here; only the context is.
            final TipDialog dialog = new TipDialog(context, R.style.Dialog);
            dialog.setCancelable(false);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
            // Both links open PrivacyActivity, passing privacy_type 0 from the user-policy link
            // and 1 from the privacy-policy link.
            view.findViewById(R.id.tvUserPolicy).setOnClickListener(v ->
                    context.startActivity(new Intent(context, PrivacyActivity.class).putExtra("privacy_type", 0)));
            view.findViewById(R.id.tvPrivacyPolicy).setOnClickListener(v ->
                    context.startActivity(new Intent(context, PrivacyActivity.class).putExtra("privacy_type", 1)));
            // Declining ends the whole process through System.exit(0) rather than only closing the
            // dialog.
            view.findViewById(R.id.btnNo).setOnClickListener(v -> System.exit(0));
            // The accept button gets only the caller's listener, so closing the dialog is up to
            // the caller.
            view.findViewById(R.id.btnYes).setOnClickListener(yesListener);

            // setContentView replaces the window content, unlike the addContentView used by the
            // other build methods.
            dialog.setContentView(view);
            return dialog;
        }
    }
}
