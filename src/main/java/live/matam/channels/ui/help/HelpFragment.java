/*
 * Shows a help form with a help text, a country spinner, name, email and message fields, a
 * device-info check box and a send button. onCreateView looks up each required view and fails with
 * the missing view's resource name. Once all are found, it wires the listeners, pushes the help
 * string into HelpViewModel, observes it into the text view and starts a main-thread coroutine
 * running CountriesLoader. loadCountries reads every named country from channels.db into a
 * CountryAdapter on the spinner and preselects code BH, so it needs the dbHelper and
 * countrySpinner that onCreateView sets. Helpers convert strings to and from Base64 over UTF-8.
 */
package live.matam.channels.ui.help;

import live.matam.channels.R;

import adapter.CountryAdapter;

import android.database.Cursor;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import app.channels.ChannelDatabase;
import app.channels.Country;

import androidx.lifecycle.viewmodel.CreationExtras;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import helpbinding.HelpBinding;

import app.help.CountrySelectionListener;
import app.help.HelpClickListener;
import app.help.CountriesLoader;
import app.help.HelpViewModel;
import app.help.LiveDataObserverAdapter;
import app.help.SearchTextWatcher;
import app.help.TextSetter;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.jvm.internal.Reflection;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlin.text.Charsets;

import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import android.os.Bundle;

public final class HelpFragment extends Fragment {

    public HelpBinding binding;
    public ChannelDatabase dbHelper;
    /**
     * Set from the binding in onCreateView and kept after onDestroyView; loadCountries throws
     * Kotlin's UninitializedPropertyAccessException while it is still null.
     */
    public Spinner countrySpinner;
    public CountryAdapter spinnerAdapter;

    /**
     * Must run on the main thread after onCreateView, since it reads dbHelper and countrySpinner
     * and changes the Spinner; a null dbHelper throws UninitializedPropertyAccessException before
     * any query.
     */
    public static final void loadCountries(final HelpFragment fragment) {
        if (fragment.dbHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dbHelper");
            throw null;
        }
        final ArrayList<Country> countries = new ArrayList<>();
        // The pattern "%%" matches any non-NULL country_name, while a NULL name never matches
        // LIKE, so those rows are skipped; with no ORDER BY the rows come in the database's own
        // order.
        final Cursor cursor = fragment.dbHelper.getReadableDatabase().query("countries", null, "country_name LIKE ?", new String[] { "%%" }, null, null, null);
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        try {
            if (cursor.moveToFirst()) {
                do {
                    // A missing column gives index -1 and a SQL NULL gives null; both end as "",
                    // so every row read still yields one Country.
                    final int codeIndex = cursor.getColumnIndex("country_code");
                    String code;
                    if (codeIndex != -1) {
                        code = cursor.getString(codeIndex);
                    }
                    else {
                        code = null;
                    }
                    if (code == null) {
                        code = "";
                    }
                    final int nameIndex = cursor.getColumnIndex("country_name");
                    String storedName;
                    if (nameIndex != -1) {
                        storedName = cursor.getString(nameIndex);
                    }
                    else {
                        storedName = null;
                    }
                    String name = "";
                    if (storedName != null) {
                        name = storedName;
                    }
                    countries.add(new Country(code, name));
                } while (cursor.moveToNext());
            }
        }
        finally {
            // The finally block closes the cursor even when a read inside the loop throws.
            cursor.close();
        }
        final CountryAdapter spinnerAdapter = new CountryAdapter(android.R.layout.simple_spinner_item, fragment.requireContext(), countries);
        fragment.spinnerAdapter = spinnerAdapter;
        final Spinner countrySpinner = fragment.countrySpinner;
        if (countrySpinner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("countrySpinner");
            throw null;
        }
        // The adapter is set before setSelection, which picks a position among its items.
        countrySpinner.setAdapter(spinnerAdapter);
        // Preselects Bahrain when it is in the list
        final Iterator<Country> iterator = countries.iterator();
        Country found = null;
        // The loop stops at the first entry whose code equals BH; when none does, found stays null
        // and the selection is left as the Spinner has it.
        while (iterator.hasNext()) {
            final Country country = iterator.next();
            if (country.countryCode.equals("BH")) {
                found = country;
                break;
            }
        }
        if (found != null) {
            // indexOf yields the position of that entry: for codes [AE, BH, EG] it is 1, so the
            // second item is shown selected.
            final int index = countries.indexOf(found);
            final Spinner countrySpinner2 = fragment.countrySpinner;
            if (countrySpinner2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("countrySpinner");
                throw null;
            }
            countrySpinner2.setSelection(index);
        }
    }

    /**
     * Encodes the UTF-8 bytes with NO_WRAP, so the result carries no line breaks: "hi" gives
     * "aGk=". Empty input returns "" without encoding, and a null input fails the parameter check
     * with an exception.
     */
    public static String encodeBase64(final String s) {
        Intrinsics.checkNotNullParameter(s, "input");
        String encoded = "";
        if (s.length() != 0) {
            final Charset encoding = Charsets.UTF_8;
            final byte[] bytes = s.getBytes(encoding);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            Intrinsics.checkNotNullExpressionValue(encoded, "encodeToString(...)");
        }
        return encoded;
    }

    /**
     * Empty input returns "" without decoding; otherwise Base64.DEFAULT, which also accepts
     * wrapped text, decodes to bytes read as UTF-8, so "aGk=" gives "hi". Malformed input makes
     * decode throw IllegalArgumentException.
     */
    public final String decodeBase64(final String s) {
        String decoded = "";
        if (s.length() != 0) {
            final byte[] bytes = Base64.decode(s, Base64.DEFAULT);
            Intrinsics.checkNotNull(bytes);
            decoded = new String(bytes, Charsets.UTF_8);
        }
        return decoded;
    }

    // FRAGMENT

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Returns a HelpViewModel instance associated with this fragment
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(HelpViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // The key matches the one ViewModelProvider uses for a plain get(Class), so this
        // fragment's store hands back the same HelpViewModel each time the view is recreated.
        final HelpViewModel helpViewModel = (HelpViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), HelpViewModel.class);

        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_help, container, false);
        // target always holds the ID being looked up, so when findViewById returns null the
        // exception at the end names that view; a layout without edit_text_email, for example,
        // fails with that ID's resource name.
        int target = R.id.check_box_device_info;
        CheckBox deviceInfoCheckBox = (CheckBox) root.findViewById(R.id.check_box_device_info);
        if (deviceInfoCheckBox != null) {
            target = R.id.country_spinner;
            Spinner spinner = (Spinner) root.findViewById(R.id.country_spinner);
            if (spinner != null) {
                target = R.id.edit_text_email;
                EditText emailEditText = (EditText) root.findViewById(R.id.edit_text_email);
                if (emailEditText != null) {
                    target = R.id.edit_text_message;
                    EditText messageEditText = (EditText) root.findViewById(R.id.edit_text_message);
                    if (messageEditText != null) {
                        target = R.id.send_button;
                        ImageButton sendButton = (ImageButton) root.findViewById(R.id.send_button);
                        if (sendButton != null) {
                            target = R.id.text_help;
                            TextView helpTextView = (TextView) root.findViewById(R.id.text_help);
                            if (helpTextView != null) {
                                target = R.id.edit_text_name;
                                EditText nameEditText = (EditText) root.findViewById(R.id.edit_text_name);
                                if (nameEditText != null) {
                                    // All required views were found; the cast still needs the
                                    // layout's root to be a ConstraintLayout.
                                    ConstraintLayout layout = (ConstraintLayout) root;
                                    binding = new HelpBinding(layout, deviceInfoCheckBox, spinner, emailEditText, messageEditText, sendButton, helpTextView, nameEditText);
                                    Intrinsics.checkNotNullExpressionValue(layout, "getRoot(...)");

                                    // Initializes the ChannelDatabase object
                                    dbHelper = new ChannelDatabase(this.requireContext(), "channels.db", null, 1);

                                    Intrinsics.checkNotNull(binding);
                                    // Both countrySpinner and dbHelper are set here, before the
                                    // coroutine below is launched, as loadCountries requires.
                                    countrySpinner = binding.countrySpinner;
                                    CountrySelectionListener listener = new CountrySelectionListener();
                                    // The listener is attached while the spinner has no adapter
                                    // yet; loadCountries is what attaches one.
                                    countrySpinner.setOnItemSelectedListener(listener);

                                    Intrinsics.checkNotNull(binding);
                                    final HelpClickListener countryClickListener = new HelpClickListener(this, 0);
                                    // A view keeps only one click listener, so this one, built
                                    // with 0, is replaced when the listener built with 1 is set
                                    // below.
                                    binding.sendButton.setOnClickListener(countryClickListener);

                                    // Sets the initial value of the LiveData object
                                    String text = getString(R.string.help_text);
                                    Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
                                    // setValue must be called on the main thread, as it is here;
                                    // because the view model outlives the view, each new view
                                    // resets this value.
                                    helpViewModel.mutableText.setValue(text);

                                    // Shows the text of the view model in the help text view
                                    Intrinsics.checkNotNull(binding);
                                    TextView helpText = binding.helpText;
                                    // Observing with the view's lifecycle owner removes the
                                    // observer when the view is destroyed, so recreated views do
                                    // not pile up observers, and LiveData delivers the latest
                                    // value once the view starts.
                                    LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
                                    TextSetter textSetter = new TextSetter(helpText, 0);
                                    LiveDataObserverAdapter observerToAdapt = new LiveDataObserverAdapter(textSetter, 0);

                                    // Set the observer on the current live data of the text view
                                    helpViewModel.text.observe(viewLifecycleOwner, observerToAdapt);

                                    Intrinsics.checkNotNull(binding);
                                    // Set the OnTextChangedListener on the email input
                                    TextView emailInput = binding.emailEditText;
                                    emailInput.addTextChangedListener(new SearchTextWatcher(emailInput, 0));

                                    Intrinsics.checkNotNull(binding);
                                    final HelpClickListener sendClickListener = new HelpClickListener(this, 1);
                                    // This is the click listener the send button ends up with.
                                    binding.sendButton.setOnClickListener(sendClickListener);

                                    // Reading the field makes sure the default dispatcher is initialized
                                    CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                                    final CountriesLoader helpLoader = new CountriesLoader(this);
                                    // Dispatchers.Main posts the block rather than running it
                                    // inline, so CountriesLoader starts only after onCreateView
                                    // has returned the layout and every field above is set.
                                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                                            (scope, continuation) -> helpLoader.invoke(continuation));
                                    return layout;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns target into a readable
        // ID for the message.
        String resourceName = root.getResources().getResourceName(target);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    // VIEW LIFECYCLE

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is released and stays null until the
        // next onCreateView; countrySpinner, spinnerAdapter and dbHelper keep their values.
        binding = null;
    }

    /** The server's text fields are Base64: this gives their text without surrounding blanks. */
    public final String formatServerMessage(final String raw) {
        // For example, "IGhpIA==" decodes to " hi " and trims to "hi"; an empty input gives "",
        // and a null one throws NullPointerException inside decodeBase64.
        return decodeBase64(raw).trim();
    }
}
