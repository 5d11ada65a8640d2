/*
 * Shows, in a vertical list, the channels the database returns for one channel ID. onCreateView
 * inflates a layout whose root is the RecyclerView itself, reads CHANNEL_ID from the arguments and
 * opens the channels database. It then fills a ChannelListAdapter from that database synchronously
 * and starts a main-thread coroutine that passes this fragment and the ID to ChannelListLoader.
 * The helper and adapter stay in fields that the ChannelListScreen getters return, and
 * onDestroyView drops only the binding.
 */
package live.matam.channels.ui.channel;

import live.matam.channels.R;

import android.content.Context;
import android.os.BaseBundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import channelbinding.ChannelBinding;

import app.channels.fetch.ChannelListLoaderKt;
import app.channels.fetch.SampleItemsViewModel;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import app.channels.ChannelDatabase;
import app.channels.ChannelListAdapter;

import androidx.lifecycle.viewmodel.CreationExtras;

import androidx.fragment.app.Fragment;

import homeview.ChannelClickReference;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;

import kotlinx.coroutines.CoroutineScopeKt;

import kotlinx.coroutines.CoroutineDispatcher;

import kotlin.text.Charsets;

import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import android.os.Bundle;
import app.channels.fetch.ChannelListScreen;

public final class ChannelFragment extends Fragment implements ChannelListScreen {

    public ChannelDatabase dbHelper;
    public ChannelListAdapter adapter;
    public ChannelBinding binding;
    /**
     * Stays 0 when the arguments lack CHANNEL_ID; with no arguments at all it keeps its earlier
     * value, which is 0 on first creation.
     */
    public long channelId;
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
        // This key is the one ViewModelProvider builds for a plain get(Class), so any default
        // lookup of SampleItemsViewModel in this fragment's store returns this same instance.
        SampleItemsViewModel channelViewModel = (SampleItemsViewModel) provider.get(
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), SampleItemsViewModel.class);

        View view = inflater.inflate(R.layout.fragment_channel, container, false);
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        // The cast throws ClassCastException unless the layout's root is a RecyclerView; the
        // binding then gets that one view as both its root and its list.
        RecyclerView root = (RecyclerView) view;
        binding = new ChannelBinding(root, root);

        final BaseBundle bundle = getArguments();
        if (bundle != null) {
            channelId = bundle.getLong("CHANNEL_ID", 0L);
        }

        // Initializes the ChannelDatabase object
        Context context = this.requireContext();
        dbHelper = new ChannelDatabase(context, "channels.db", null, 1);

        // Reading the field makes sure the default dispatcher is initialized
        CoroutineDispatcher dispatcher = Dispatchers.getDefault();
        // Dispatchers.Main posts the block instead of running it inline, so the loader starts only
        // after onCreateView returns, once adapter and recyclerView are set; channelId is read
        // from the field at that moment.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (scope, continuation) -> ChannelListLoaderKt.ChannelListLoader(this, channelId, continuation));

        recyclerView = binding.recyclerView;
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // This first fill is a synchronous database read on the main thread, done before the
        // loader starts.
        final ArrayList list = dbHelper.getChannelsById(channelId);
        final ChannelDatabase database = dbHelper;
        // Each reference names a one-String method of this fragment by name and JVM signature; the
        // adapter takes the five in the order they are built here.
        final ChannelClickReference channelInstagramAccountClickReference = new ChannelClickReference(1, this, ChannelFragment.class, "onChannelInstagramAccountClicked", "onChannelInstagramAccountClicked(Ljava/lang/String;)V", 10);
        final ChannelClickReference channelTwitterAccountClickReference = new ChannelClickReference(1, this, ChannelFragment.class, "onChannelTwitterAccountClicked", "onChannelTwitterAccountClicked(Ljava/lang/String;)V", 11);
        final ChannelClickReference channelWebsiteURLClickReference = new ChannelClickReference(1, this, ChannelFragment.class, "onChannelWebsiteURLClicked", "onChannelWebsiteURLClicked(Ljava/lang/String;)V", 12);
        final ChannelClickReference channelYoutubeAccountClickReference = new ChannelClickReference(1, this, ChannelFragment.class, "onChannelYoutubeAccountClicked", "onChannelYoutubeAccountClicked(Ljava/lang/String;)V", 13);
        final ChannelClickReference channelYoutubeURLClickReference = new ChannelClickReference(1, this, ChannelFragment.class, "onChannelYoutubeURLClicked", "onChannelYoutubeURLClicked(Ljava/lang/String;)V", 14);
        adapter = new ChannelListAdapter(list, database, channelInstagramAccountClickReference, channelTwitterAccountClickReference, channelWebsiteURLClickReference, channelYoutubeAccountClickReference, channelYoutubeURLClickReference);
        recyclerView.setAdapter(adapter);

        return root;
    }

    /**
     * Returns "" for empty input without decoding; otherwise decodes with Base64.DEFAULT and reads
     * the bytes as UTF-8, so "aGk=" gives "hi". A null argument throws NullPointerException at
     * length(), and malformed Base64 makes decode throw IllegalArgumentException.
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
