/*
 * Shows every stored channel in a list with a search box above it. onCreateView inflates a
 * ConstraintLayout that holds the list and the SearchView, failing with the missing view's
 * resource name when either is absent. It then opens the channels database and fills a
 * ChannelListAdapter with all channels synchronously. It also gives the search box a QueryListener
 * tied to this fragment and starts a main-thread coroutine running HomeLoader. The helper and
 * adapter stay in fields that the ChannelListScreen getters return, and onDestroyView drops only
 * the binding.
 */
package live.matam.channels.ui.home;

import live.matam.channels.R;

import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import app.channels.ChannelDatabase;
import app.channels.ChannelListAdapter;

import androidx.lifecycle.viewmodel.CreationExtras;

import androidx.fragment.app.Fragment;

import homebinding.HomeBinding;

import homeview.ChannelClickReference;
import homeview.HomeLoader;
import app.channels.fetch.SampleItemsViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;

import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.CoroutineDispatcher;

import search.QueryListener;

import kotlin.text.Charsets;


import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import android.os.Bundle;
import app.channels.fetch.ChannelListScreen;

public final class HomeFragment extends Fragment implements ChannelListScreen {

    public ChannelDatabase dbHelper;
    public ChannelListAdapter adapter;
    public HomeBinding binding;
    public RecyclerView recyclerView;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        Intrinsics.checkNotNullParameter(factory, "factory");
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(SampleItemsViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // This key is the one ViewModelProvider builds for a plain get(Class), so a default lookup
        // of SampleItemsViewModel in this fragment's store yields this same instance.
        SampleItemsViewModel homeViewModel = (SampleItemsViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), SampleItemsViewModel.class);

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // target holds the ID being looked up, so if findViewById returns null the exception at
        // the end names it; with no search_view, the message carries that ID's resource name.
        int target = R.id.channels_list;
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.channels_list);
        if (listView != null) {
            target = R.id.search_view;
            SearchView searchView = (SearchView) view.findViewById(R.id.search_view);
            if (searchView != null) {
                // Both views were found; the cast still needs the layout's root to be a
                // ConstraintLayout.
                ConstraintLayout root = (ConstraintLayout) view;
                binding = new HomeBinding(root, listView, searchView);
                Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");

                // Initializes the ChannelDatabase object
                Context context = this.requireContext();
                dbHelper = new ChannelDatabase(context, "channels.db", null, 1);

                // Reading the field makes sure the default dispatcher is initialized
                CoroutineDispatcher dispatcher = Dispatchers.getDefault();
                // Dispatchers.Main posts the block rather than running it inline, so HomeLoader
                // starts only after onCreateView returns, once recyclerView, adapter and the
                // search listener are set.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        (scope, continuation) -> new HomeLoader(this).invoke(continuation));

                recyclerView = binding.recyclerView;
                recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
                // This first fill is a synchronous read of every channel on the main thread, done
                // before the loader starts.
                final ArrayList list = dbHelper.getAllChannels();
                final ChannelDatabase database = dbHelper;
                // Each reference names a one-String method of this fragment by name and JVM
                // signature; the adapter takes the five in the order they are built here.
                final ChannelClickReference channelInstagramAccountClickReference = new ChannelClickReference(1, this, HomeFragment.class, "onChannelInstagramAccountClicked", "onChannelInstagramAccountClicked(Ljava/lang/String;)V", 0);
                final ChannelClickReference channelTwitterAccountClickReference = new ChannelClickReference(1, this, HomeFragment.class, "onChannelTwitterAccountClicked", "onChannelTwitterAccountClicked(Ljava/lang/String;)V", 1);
                final ChannelClickReference channelWebsiteURLClickReference = new ChannelClickReference(1, this, HomeFragment.class, "onChannelWebsiteURLClicked", "onChannelWebsiteURLClicked(Ljava/lang/String;)V", 2);
                final ChannelClickReference channelYoutubeAccountClickReference = new ChannelClickReference(1, this, HomeFragment.class, "onChannelYoutubeAccountClicked", "onChannelYoutubeAccountClicked(Ljava/lang/String;)V", 3);
                final ChannelClickReference channelYoutubeURLClickReference = new ChannelClickReference(1, this, HomeFragment.class, "onChannelYoutubeURLClicked", "onChannelYoutubeURLClicked(Ljava/lang/String;)V", 4);
                adapter = new ChannelListAdapter(list, database, channelInstagramAccountClickReference, channelTwitterAccountClickReference, channelWebsiteURLClickReference, channelYoutubeAccountClickReference, channelYoutubeURLClickReference);
                recyclerView.setAdapter(adapter);

                // The search listener is handed this fragment and is attached only after the
                // adapter is in place.
                binding.searchView.setOnQueryTextListener(new QueryListener(3, this));

                return root;
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(target));
        throw new NullPointerException(message);
    }

    /**
     * Empty input returns "" without decoding; otherwise the text is decoded with Base64.DEFAULT
     * and the bytes are read as UTF-8, so "aGk=" gives "hi". A null argument throws
     * NullPointerException at length(), and malformed input makes decode throw
     * IllegalArgumentException.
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

    // VIEW LIFECYCLE

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is released here and stays null until
        // the next onCreateView; recyclerView, adapter and dbHelper keep their values.
        binding = null;
    }

    /**
     * Returns null until onCreateView has run once; getAdapter below behaves the same way.
     */
    @Override
    public final ChannelDatabase getDbHelper() {
        return dbHelper;
    }

    @Override
    public final ChannelListAdapter getAdapter() {
        return adapter;
    }
}
