/*
 * Wraps one Activity, given to the constructor, for its dialogs, toasts, keyboard and system
 * service calls, so each screen creates its own instance. The progress dialog is the only state
 * kept between calls: showProgressDialog replaces any open one and dismissProgressDialog closes
 * it, so screens pair the two around a background request. The input checks read the trimmed text
 * of an EditText, and expand, collapse and animate change a view's height, alpha and offset
 * directly.
 */
package miberix.library.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * Dialogs, messages, input checks and small view animations for one activity.
 */
public class UtilityManager {

    private Activity activity;
    /**
     * At most one progress dialog is tracked at a time; the field is null when none is open.
     */
    private ProgressDialog progressDialog;

    public interface AlertDialogListener {
        void onPositiveButtonClick(DialogInterface dialog, int which);
    }

    public interface ConfirmDialogListener {
        void onPositiveButtonClick(DialogInterface dialog, int which);

        void onNegativeButtonClick(DialogInterface dialog, int which);
    }

    public UtilityManager(Activity activity) {
        this.activity = activity;
    }

    public void showAlertDialog(String title, String message, String button) {
        // With no listener, OK only closes the dialog; cancelable true also lets Back close it.
        showAlertDialog(title, message, button, null, true);
    }

    public void showAlertDialog(String title, String message, String button, final AlertDialogListener listener, boolean cancelable) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositiveButtonClick(dialog, which);
                        }
                    }
                }).show();
    }

    /**
     * The listener must not be null, because both buttons call it without a check.
     */
    public void showConfirmDialog(String title, String message, String positive, String negative, final ConfirmDialogListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveButtonClick(dialog, which);
                    }
                })
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeButtonClick(dialog, which);
                    }
                }).show();
    }

    public void showProgressDialog(String message, boolean cancelable) {
        // Closes a dialog still open from an earlier call, so the old one is not left on screen
        // untracked.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Reset even when the dialog was already gone, so a second call does nothing.
        progressDialog = null;
    }

    /**
     * Lists Camera, Gallery and Link for as many listeners as are given, in that order; the
     * chosen one is called with no view.
     */
    public void showImagePickerDialog(final View.OnClickListener... listeners) {
        String[] items = {"Camera", "Gallery", "Link"};
        new AlertDialog.Builder(activity).setTitle("Select Image")
                .setItems(Arrays.copyOf(items, listeners.length), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listeners[which].onClick(null);
                    }
                }).show();
    }

    /**
     * A search box over the list; typing filters it, and a pick goes to the listener (whose
     * AdapterView holds the FilterAdapter) and closes the dialog.
     */
    public void showCountryDialog(String title, JSONArray array, final AdapterView.OnItemClickListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText editSearch = new EditText(activity);
        editSearch.setHint("Search");
        ListView listView = new ListView(activity);
        final FilterAdapter adapter = new FilterAdapter(activity, array);
        listView.setAdapter(adapter);
        layout.addView(editSearch);
        layout.addView(listView);
        // Created before the click listener is set, so that handler can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(layout).create();
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit filters again using the whole current text, not just the change.
                adapter.onTextChange(s.toString());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before the dialog closes and gets the position in the filtered
                // list.
                listener.onItemClick(parent, view, position, id);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void showMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isValidText(EditText editText) {
        // Trims first, so text of only spaces counts as empty.
        return editText.getText().toString().trim().length() > 0;
    }

    public static boolean isValidEmail(EditText editText) {
        // Matches the trimmed text against Android's built-in address pattern; the method is
        // static, so it needs no instance.
        return Patterns.EMAIL_ADDRESS.matcher(editText.getText().toString().trim()).matches();
    }

    public void hideSoftKeyboard() {
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token, and nothing is hidden.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public int getColor(int colorId) {
        return ContextCompat.getColor(activity, colorId);
    }

    /**
     * Fades the view in while it slides up into place, after the given delay.
     */
    public void animate(View view, long duration, long delay) {
        // The start state is set at once, so the view stays invisible through the delay; the
        // offset of 100 is in pixels.
        view.setAlpha(0f);
        view.setTranslationY(100f);
        view.animate().alpha(1f).translationY(0f).setDuration(duration).setStartDelay(delay).start();
    }

    public void expand(View view) {
        // Measures at the parent's exact width with a free height, to get the wrap-content height
        // to grow to.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Setting the height to 0 before showing the view keeps it from appearing at full size for
        // a frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        resize(view, 0, view.getMeasuredHeight(), View.VISIBLE);
    }

    public void collapse(View view) {
        // Shrinks from the current laid-out height; GONE is applied only when the animation ends.
        resize(view, view.getHeight(), 0, View.GONE);
    }

    /**
     * Animates the height, then gives the view back its wrap_content height and the visibility.
     */
    private void resize(final View view, int from, int to, final int visibility) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the new height and asks for layout, so the parent moves along
                // with it.
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resetting to WRAP_CONTENT stops the view from staying fixed at the last animated
                // height when its content changes or it is expanded later.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setVisibility(visibility);
            }
        });
        // Both expand and collapse take 300 ms.
        animator.setDuration(300).start();
    }

    /**
     * "5 minutes ago" style text for a time in milliseconds, relative to now.
     */
    public String DifferenceTimeStamp(long time, long now) {
        // MINUTE_IN_MILLIS sets minutes as the finest unit, so a time 90 seconds before now reads
        // as "1 minute ago".
        return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public boolean checkInternetConnection() {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // This only says whether the active network is connected, not whether the server can be
        // reached; a null result means there is no active network.
        return info != null && info.isConnected();
    }
}
