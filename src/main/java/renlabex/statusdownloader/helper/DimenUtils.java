/*
 * Provides static UI helpers: the list layout constants, dp-to-pixel and status bar height
 * lookups, dialog builders and launchers that start activities to open the messaging app, rate,
 * share and send feedback. openWhatsApp, sendFeedbackEmail and the privacy policy link catch
 * ActivityNotFoundException and show a toast instead, while rateApp falls back to a web page.
 */
package renlabex.statusdownloader.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import renlabex.statusdownloader.SDApp;
import renlabex.statusdownloader.statussaver.durumindirici.whatsappstatussaver.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class DimenUtils {

  /**
   * Saved under the "list_type" preference and compared by VideoListFragment: grid is 1, linear is
   * 0.
   */
  public static int LIST_TYPE_GRID = 1;
  public static int LIST_TYPE_LINEAR = 0;
  private Context context;

  public DimenUtils(Context context) {
    this.context = context;
  }

  /**
   * Cannot be dismissed without pressing a button; either button stores "guide_dialog_shown" as
   * true, and the positive one also calls openWhatsApp.
   */
  public static void showGuideDialog(final Context context) {
    MaterialDialog guideDialog = new MaterialDialog.Builder(context)
        .title(context.getString(R.string.guide_dialog_title))
        .content(R.string.guide_dialog_content)
        .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
        .cancelable(false)
        .positiveText(R.string.open_wa)
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
            SDApp.getInstance().getPreferences().setBoolean("guide_dialog_shown", true);
            openWhatsApp(context);
          }
        })
        .negativeText(R.string.ok)
        .onNegative(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
            SDApp.getInstance().getPreferences().setBoolean("guide_dialog_shown", true);
          }
        })
        .build();

    if (guideDialog.getWindow() != null) {
      guideDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Normal;
    }

    guideDialog.show();
  }

  public static void openWhatsApp(Context context) {
    // Null when the package is not installed or has no launcher activity, and that case shows the
    // same toast as a failed start.
    Intent launchWa = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
    if (launchWa != null) {
      try {
        context.startActivity(launchWa);
      } catch (ActivityNotFoundException e) {
        e.printStackTrace();
        Toast.makeText(context, context.getString(R.string.no_any_wa_app_found), Toast.LENGTH_SHORT).show();
      }
    } else {
      Toast.makeText(context, context.getString(R.string.no_any_wa_app_found), Toast.LENGTH_SHORT).show();
    }
  }

  //Returns the status bar height, or 0 if it can't be found
  public static int getStatusBarHeight() {
    int result = 0;
    int resourceId = SDApp.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = SDApp.getInstance().getResources().getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Example: at a display density of 2.0, dpToPx(8) = round(16.0) = 16; dpToPx(0) is 0 on any
   * screen.
   */
  public static int dpToPx(int dp) {

    Resources r = SDApp.getInstance().getResources();

    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
  }

  public static void rateApp(Context context) {
    String appPackage = context.getPackageName();
    try {
      // Tries the store app's market: scheme first; if no activity handles it, opens the https
      // store page instead.
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
    } catch (ActivityNotFoundException anfe) {
      context.startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
    }
  }

  public static void shareApp(Context context) {
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    // Shares plain text made of the app name, the "app" string and the store page for this
    // package.
    shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + " " + context.getString(R.string.app) + " - " + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    shareIntent.setType("text/plain");
    context.startActivity(shareIntent);
  }

  public static void sendFeedbackEmail(Context context) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    // The message/rfc822 type limits the chooser to mail clients; the address, subject and body
    // all come from string resources.
    intent.setType("message/rfc822");
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.developer_mail)});
    intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mail_subject));
    intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.mail_initial_body));
    try {
      context.startActivity(Intent.createChooser(intent, context.getString(R.string.chooser_title)));
    } catch (ActivityNotFoundException anfe) {
      Toast.makeText(context, context.getString(R.string.no_mail_client_error), Toast.LENGTH_SHORT).show();
    }
  }

  public static void showAboutDialog(final Context context) {
    //Don't show if the activity is finishing
    if (((Activity) context).isFinishing())
      return;

    MaterialDialog aboutDialog = new MaterialDialog.Builder(context)
        .title(context.getString(R.string.about_dialog_title) + "1.0.0")
        .customView(R.layout.about_dialog, true)
        .iconRes(R.mipmap.ic_launcher)
        .typeface(AppConstants.semiboldFont, AppConstants.regularFont)
        .cancelable(true)
        .positiveText(R.string.ok)
        .build();

    // The custom view holds a privacy policy text; tapping it opens the policy URL and shows a
    // long toast if no app can.
    if (aboutDialog.getCustomView() != null) {
      TextView policyTextView = aboutDialog.getCustomView().findViewById(R.id.textview_privacy_policy);
      policyTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.privacy_policy_url))));
          } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, context.getString(R.string.no_apps_found_please), Toast.LENGTH_LONG).show();
          }
        }
      });
    }

    if (aboutDialog.getWindow() != null) {
      // Uses the same window animation as the guide dialog.
      aboutDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_MaterialDialogs_Normal;
    }

    aboutDialog.show();
  }
}
