package live.matam.channels.ui.home;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.X_2;
import androidx.lifecycle.Y_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import coroutines.CoroutineUtils;
import coroutines.Dispatchers;

import app.channels.ChannelDatabase;
import app.channels.ChannelListAdapter;

import extras.CreationExtras;

import fragment.BaseFragment;

import homebinding.HomeBinding;

import homeview.ChannelClickReference;
import homeview.HomeLoader;
import homeview.HomeViewModel;

import internal.Intrinsics;
import internal.KotlinClassRef;
import internal.Reflection;

import java.util.ArrayList;

import maindispatch.MainDispatchers;

import scheduling.Scheduler;

import search.QueryListener;

import text.Charsets;
import text.ViewLookup;

import viewmodel.ModelProvider;

public final class HomeFragment extends BaseFragment {

    public ChannelDatabase dbHelper;
    public ChannelListAdapter adapter;
    public HomeBinding binding;
    public RecyclerView recyclerView;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Y_2 store = getViewModelStore();
        X_2 factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        ModelProvider provider = new ModelProvider(store, factory, extras);
        KotlinClassRef modelClass = Reflection.getOrCreateKotlinClass(HomeViewModel.class);
        String qualifiedName = com.bumptech.glide.c_2.u(modelClass);
        // A class with no qualified name cannot form the lookup key below, so it is rejected
        // first.
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        HomeViewModel homeViewModel = (HomeViewModel) provider.get(modelClass,
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName));

        View view = inflater.inflate(2131427379, container, false);
        // target always holds the ID being looked up, so the exception below names the first
        // missing view, checked in this order.
        int target = 2131230848;
        RecyclerView listView = (RecyclerView) ViewLookup.findChildView(view, 2131230848);
        if (listView != null) {
            target = 2131231156;
            SearchView searchView = (SearchView) ViewLookup.findChildView(view, 2131231156);
            if (searchView != null) {
                // Both child views were found. The root must be a ConstraintLayout for this cast.
                ConstraintLayout root = (ConstraintLayout) view;
                binding = new HomeBinding(root, listView, searchView);
                Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");

                // Initializes the ChannelDatabase object
                Context mContext = this.requireContext();
                // This must be set before getAllChannels below, which reads through it.
                dbHelper = new ChannelDatabase(mContext, "channels.db", null, 1);

                // Reading the field makes sure the default dispatcher is initialized
                Scheduler dispatcher = Dispatchers.Default;
                CoroutineUtils.launch(CoroutineUtils.scopeOf(MainDispatchers.main), new HomeLoader(this, null));

                recyclerView = binding.recyclerView;
                recyclerView.setLayoutManager(new LinearLayoutManager(1));
                // The adapter starts from all rows read at this moment.
                final ArrayList list = dbHelper.getAllChannels();
                final ChannelDatabase mDatabase = dbHelper;
                final ChannelClickReference channelInstagramAccountClickReference = new ChannelClickReference(1, this, HomeFragment.class, "onChannelInstagramAccountClicked", "onChannelInstagramAccountClicked(Ljava/lang/String;)V", 0);
                final ChannelClickReference channelTwitterAccountClickReference = new ChannelClickReference(1, this, HomeFragment.class, "onChannelTwitterAccountClicked", "onChannelTwitterAccountClicked(Ljava/lang/String;)V", 1);
                final ChannelClickReference channelWebsiteURLClickReference = new ChannelClickReference(1, this, HomeFragment.class, "onChannelWebsiteURLClicked", "onChannelWebsiteURLClicked(Ljava/lang/String;)V", 2);
                final ChannelClickReference channelYoutubeAccountClickReference = new ChannelClickReference(1, this, HomeFragment.class, "onChannelYoutubeAccountClicked", "onChannelYoutubeAccountClicked(Ljava/lang/String;)V", 3);
                final ChannelClickReference channelYoutubeURLClickReference = new ChannelClickReference(1, this, HomeFragment.class, "onChannelYoutubeURLClicked", "onChannelYoutubeURLClicked(Ljava/lang/String;)V", 4);
                adapter = new ChannelListAdapter(list, mDatabase, channelInstagramAccountClickReference, channelTwitterAccountClickReference, channelWebsiteURLClickReference, channelYoutubeAccountClickReference, channelYoutubeURLClickReference);
                recyclerView.setAdapter(adapter);

                binding.searchView.setOnQueryTextListener(new QueryListener(3, this));

                return root;
            }
        }
        // This is reached only when a lookup returned null, and the message names that view's
        // resource.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(target));
        throw new NullPointerException(message);
    }

    /**
     * Decodes standard Base64 (flag 0) as UTF-8, e.g. "aGk=" gives "hi". Empty input returns ""
     * and malformed input throws IllegalArgumentException.
     */
    public final String decodeBase64(final String s) {
        String decode = "";
        if (s.length() != 0) {
            final byte[] decode2 = Base64.decode(s, 0);
            Intrinsics.checkNotNull(decode2);
            decode = new String(decode2, Charsets.UTF_8);
        }
        return decode;
    }

    // VIEW LIFECYCLE

    @Override
    public final void onDestroyView() {
        called = true;
        // The fragment can outlive its view, so the binding is dropped and stays null until the
        // next onCreateView.
        binding = null;
    }
}
