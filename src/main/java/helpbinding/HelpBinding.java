/*
 * Carries the help form's views from inflation to HelpFragment's handlers. The constructor is
 * positional and three parameters are EditText, so swapping name, email or message compiles and
 * quietly wires the wrong field; HelpTest fills each by name and checks that all three clear after
 * a send.
 */
package helpbinding;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of fragment_help. */
public final class HelpBinding {
    public final ConstraintLayout root;
    public final CheckBox deviceInfoCheckBox;
    public final Spinner countrySpinner;
    public final EditText emailEditText;
    public final EditText messageEditText;
    public final ImageButton sendButton;
    public final TextView helpText;
    public final EditText nameEditText;

    public HelpBinding(ConstraintLayout root, CheckBox deviceInfoCheckBox, Spinner countrySpinner, EditText emailEditText, EditText messageEditText, ImageButton sendButton, TextView helpText, EditText nameEditText) {
        this.root = root;
        this.deviceInfoCheckBox = deviceInfoCheckBox;
        this.countrySpinner = countrySpinner;
        this.emailEditText = emailEditText;
        this.messageEditText = messageEditText;
        this.sendButton = sendButton;
        this.helpText = helpText;
        this.nameEditText = nameEditText;
    }
}
