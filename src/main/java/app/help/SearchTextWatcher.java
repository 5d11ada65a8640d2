/*
 * Keeps a text input either filtered or mirrored, depending on kind. With kind 0 the view must be
 * an EditText, and afterTextChanged strips every character other than letters, digits, dot,
 * underscore, at sign and hyphen, then puts the cursor at the end. With any other kind the view
 * must be a SearchView, and onTextChanged copies the new text into its query without submitting.
 * beforeTextChanged does nothing for any kind.
 */
package app.help;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

/**
 * TextWatcher: kind 0 removes disallowed characters from an EditText; other kinds update a SearchView when the text changes.
 */
public final class SearchTextWatcher implements TextWatcher {
    /**
     * 0 selects filtering; any other value selects SearchView mirroring.
     */
    public final int kind;
    /**
     * Cast to EditText or SearchView according to kind; a view of the other type throws
     * ClassCastException on the first change.
     */
    public final View view;

    public SearchTextWatcher(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int i = kind;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        int i = kind;
        if (i != 0) {
            SearchView searchView = (SearchView) view;
            // The query is set only when it differs, so a repeated callback with unchanged text
            // does not reach the SearchView's listener twice.
            if (!TextUtils.equals(s, searchView.getQuery())) {
                // The false argument updates the query without submitting it.
                searchView.setQuery(s, false);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        try {
            int i = kind;
            if (i == 0) {
                String text = String.valueOf(s);
                StringBuilder disallowedChars = new StringBuilder();
                // This first pass only detects whether anything must go; the text is rewritten
                // only when at least one character fails the pattern.
                for (int index = 0; index < text.length(); index++) {
                    char ch = text.charAt(index);
                    String charString = String.valueOf(ch);
                    Pattern pattern = Pattern.compile("[a-zA-Z0-9._@-]");
                    Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                    Intrinsics.checkNotNullParameter(charString, "input");
                    if (!pattern.matcher(charString).matches()) {
                        disallowedChars.append(ch);
                    }
                }
                String disallowed = disallowedChars.toString();
                Intrinsics.checkNotNullExpressionValue(disallowed, "toString(...)");
                // setText fires this watcher again, but the second pass finds nothing disallowed
                // and stops there. For example, "a b!" becomes "ab" with the cursor at 2.
                if (disallowed.length() > 0) {
                    Pattern disallowedPattern = Pattern.compile("[^a-zA-Z0-9._@-]");
                    Intrinsics.checkNotNullExpressionValue(disallowedPattern, "compile(...)");
                    String filtered = disallowedPattern.matcher(text).replaceAll("");
                    Intrinsics.checkNotNullExpressionValue(filtered, "replaceAll(...)");
                    EditText editText = (EditText) view;
                    editText.setText(filtered);
                    editText.setSelection(filtered.length());
                }
            }
        } catch (Throwable thrown) {
            // Passes any throwable on unchanged, checked ones included.
            throw rethrow(thrown);
        }
    }

    private final void noopAfter(int start, int count, int after, CharSequence s) {
    }

    private final void noopBefore(int start, int count, int after, CharSequence s) {
    }

    private final void noopChange(int start, int before, int count, CharSequence s) {
    }

    private final void noopEditable(Editable s) {
    }

    // Rethrows without the exception having to be declared.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
