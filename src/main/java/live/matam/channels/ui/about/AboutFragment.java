/*
 * Each time the view is created, it puts the about string into a fragment-scoped TextViewModel,
 * observes that text into the about TextView, and gives the two link buttons
 * AboutLinkClickListener with codes 0 and 1.
 */
package live.matam.channels.ui.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.about.AboutLinkClickListener;
import app.about.TextViewModel;
import app.help.LiveDataObserverAdapter;
import app.help.TextSetter;

import live.matam.channels.R;

/** The about screen: its text, and the privacy-policy and terms links. */
public final class AboutFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextViewModel textViewModel = new ViewModelProvider(this).get(TextViewModel.class);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_about, container, false);

        textViewModel.mutableText.setValue(getString(R.string.about_text));
        TextView aboutText = root.findViewById(R.id.text_about);
        // Observing with the view lifecycle owner drops the observer when the view is destroyed,
        // and the value set above reaches it once that lifecycle starts.
        textViewModel.text.observe(getViewLifecycleOwner(), new LiveDataObserverAdapter(new TextSetter(aboutText, 1), 1));

        root.findViewById(R.id.button_privacy_policy).setOnClickListener(new AboutLinkClickListener(this, 0));
        root.findViewById(R.id.button_terms_of_service).setOnClickListener(new AboutLinkClickListener(this, 1));
        return root;
    }
}
