/*
 * Checks the search flow. A keyboard search trims the query, clears the field and opens
 * SearchResultActivity; for this query it shows the no-result notice and hides the list. Its
 * jump_more_video button opens a second SearchResultActivity, which has a different title and
 * shows the list.
 */
package com.tm.face;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tm.face.ui.activity.SearchActivity;
import com.tm.face.ui.activity.SearchResultActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SearchTest extends AppTest {

    @Test
    public void keyboardSearchShowsNoResultThenMoreOpensHotList() throws Exception {
        SearchActivity search = launch(SearchActivity.class);
        EditText edit = search.findViewById(R.id.search_edit);
        // The spaces around the text check that the query is trimmed before it becomes the result
        // screen's title.
        edit.setText(" 古风 ");
        // Only IME_ACTION_SEARCH is sent; the field is expected to be emptied once the search has
        // started.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("", edit.getText().toString());

        Activity noResult = follow(nextStarted());
        assertEquals(SearchResultActivity.class, noResult.getClass());
        assertEquals("古风", ((TextView) noResult.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, noResult.findViewById(R.id.search_not_result).getVisibility());
        assertEquals(View.GONE, noResult.findViewById(R.id.source_list).getVisibility());

        noResult.findViewById(R.id.jump_more_video).performClick();
        Activity more = follow(nextStarted());
        assertEquals(SearchResultActivity.class, more.getClass());
        assertEquals("热门推荐", ((TextView) more.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, more.findViewById(R.id.search_not_result).getVisibility());
        assertEquals(View.VISIBLE, more.findViewById(R.id.source_list).getVisibility());
    }
}
