/*
 * Verifies the FAQ list: the screen title, a count of ten rows and the first row's question. The
 * first answer starts hidden, appears with the matching string after one tap, and hides again
 * after a second tap, while the second row's answer stays collapsed throughout.
 */
package com.sollatro.vpn.activities.faq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollatro.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    private View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives a holder only for a row that is laid out, so the
        // test reads just the top positions 0 and 1.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tapShowsThenHidesTheAnswer() {
        Faq faq = Robolectric.buildActivity(Faq.class).setup().get();
        RecyclerView list = faq.findViewById(R.id.recyclerView);
        assertEquals("FAQ", ((TextView) faq.findViewById(R.id.activity_name)).getText().toString());
        assertEquals(10, list.getAdapter().getItemCount());
        TextView question = row(list, 0).findViewById(R.id.question);
        assertEquals(faq.getString(R.string.q_one), question.getText().toString());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.answers).getVisibility());

        row(list, 0).performClick();
        // Idling the main looper lets work posted by the click run before the row's views are read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is looked up afresh after the click instead of reusing the earlier view
        // reference.
        TextView answer = row(list, 0).findViewById(R.id.answers);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals(faq.getString(R.string.a_one), answer.getText().toString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.answers).getVisibility());

        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.answers).getVisibility());
    }
}
