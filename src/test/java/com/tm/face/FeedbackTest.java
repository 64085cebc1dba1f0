/*
 * Covers the feedback screen: empty text only shows a toast and keeps the screen, ordinary text
 * thanks the user and closes it, and device-info text opens DeviceDialog instead. The dialog lists
 * 5 rows, or 7 when the text also holds the setting word. Its copy buttons put one id, or every id
 * as name=value lines, on the clipboard, toast and close the dialog.
 */
package com.tm.face;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tm.face.ui.activity.FeedBackActivity;
import com.tm.face.ui.dialog.DeviceDialog;
import com.tm.face.utils.Save;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTest {

    @Test
    public void feedbackAsksForTextThenThanksAndCloses() {
        FeedBackActivity empty = launch(FeedBackActivity.class);
        tap(empty.findViewById(R.id.submit));
        assertEquals("请输入内容后提交哦～", latestToast());
        assertFalse(empty.isFinishing());

        FeedBackActivity written = submit("视频加载太慢");
        assertEquals("感谢反馈，我们会尽快解决您的问题。", latestToast());
        assertTrue(written.isFinishing());
    }

    @Test
    public void deviceWordsOpenTheDeviceDialogWithRootRowsForTheSetting() {
        submit("我的设备信息");
        assertTrue(latestDialog() instanceof DeviceDialog && latestDialog().isShowing());
        // Five rows for an ordinary device request.
        assertEquals(5, rows());

        FeedBackActivity root = submit("checkSetting2021 open");
        assertTrue(latestDialog() instanceof DeviceDialog && latestDialog().isShowing());
        // The setting word adds two rows, and the screen stays open.
        assertEquals(7, rows());
        assertFalse(root.isFinishing());
    }

    @Test
    public void deviceDialogCopiesOneIdOrAll() {
        Save.instance.put("uid", "u1");
        Save.instance.put("oaid", "");
        Save.instance.put("imei", "860000000000001");
        FeedBackActivity activity = launch(FeedBackActivity.class);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        DeviceDialog one = new DeviceDialog(activity, false);
        one.show();
        // Copies only the imei row's value.
        row(one.findViewById(R.id.list), "imei").findViewById(R.id.copy).performClick();
        assertEquals("860000000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制！", latestToast());
        assertFalse(one.isShowing());

        DeviceDialog all = new DeviceDialog(activity, false);
        all.show();
        all.findViewById(R.id.copy_all).performClick();
        // Copy all writes each id as name=value on its own line in a fixed order, with null where
        // no value is shown.
        assertEquals("uid=u1\noaid=null\nimei=860000000000001\nmac=null\nandroidId=null\n",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制全部！", latestToast());
        assertFalse(all.isShowing());
    }

    /** A new feedback screen with the text submitted. */
    private static FeedBackActivity submit(String text) {
        FeedBackActivity activity = launch(FeedBackActivity.class);
        ((EditText) activity.findViewById(R.id.edit)).setText(text);
        tap(activity.findViewById(R.id.submit));
        return activity;
    }

    /** Rows in the list of the latest dialog. */
    private static int rows() {
        // Counts the adapter's items rather than laid-out children, so no layout pass is needed.
        RecyclerView list = latestDialog().findViewById(R.id.list);
        return list.getAdapter().getItemCount();
    }
}
