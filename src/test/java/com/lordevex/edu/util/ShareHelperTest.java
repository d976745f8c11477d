/*
 * Checks that ShareHelper.openFile picks which preview activity to start from the file name's
 * extension alone. Each case builds a FileModel with a name and a matching local path, then opens
 * it from a plain Robolectric activity. It then compares the class name of the next started
 * intent's component with the expected activity.
 */
package com.lordevex.edu.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lordevex.edu.net.bean.FileModel;
import com.lordevex.edu.ui.mine.ErrorPreviewActivity;
import com.lordevex.edu.ui.mine.ImagePreviewActivity;
import com.lordevex.edu.ui.mine.PdfPreviewActivity;
import com.lordevex.edu.ui.mine.SongDetailActivity;
import com.lordevex.edu.ui.mine.TextPreviewActivity;
import com.lordevex.edu.ui.mine.VideoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void openFilePicksThePreviewByFileType() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each row pairs a file name with the activity it should open. The upper-case MP4 means
        // the extension match must ignore case. An unknown extension and a name with no dot both
        // fall through to ErrorPreviewActivity.
        Object[][] cases = {
                {"a.MP4", VideoPreviewActivity.class}, {"b.pdf", PdfPreviewActivity.class},
                {"c.jpg", ImagePreviewActivity.class}, {"d.txt", TextPreviewActivity.class},
                {"e.mp3", SongDetailActivity.class}, {"f.docx", ErrorPreviewActivity.class},
                {"no-extension", ErrorPreviewActivity.class},
        };
        for (Object[] c : cases) {
            FileModel file = new FileModel();
            file.setName((String) c[0]);
            file.setLocalPath("/data/files/" + c[0]);
            ShareHelper.openFile(activity, file, new ShareHelper.OpenCallback());
            // getNextStartedActivity removes the intent it returns, so each pass of the loop reads
            // only the activity started by its own openFile call. The file name serves as the
            // failure message.
            assertEquals((String) c[0], ((Class<?>) c[1]).getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
