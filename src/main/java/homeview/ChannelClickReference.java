package homeview;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import live.matam.channels.ui.channel.ChannelFragment;
import live.matam.channels.ui.home.HomeFragment;

/**
 * A reference to one of the five link methods of HomeFragment (method 0 to 4) or ChannelFragment
 * (10 to 14), in the order instagram, twitter, website, youtube account, youtube url.
 */
public final class ChannelClickReference extends FunctionReferenceImpl implements Function1 {
    public final int method;

    public ChannelClickReference(int arity, Object receiver, Class owner, String name, String signature, int method) {
        super(arity, receiver, owner, name, signature, 0);
        this.method = method;
    }

    @Override
    public final Object invoke(Object p) {
        String link = (String) p;
        switch (method) {
            case 0: ((HomeFragment) receiver).onChannelInstagramAccountClicked(link); break;
            case 1: ((HomeFragment) receiver).onChannelTwitterAccountClicked(link); break;
            case 2: ((HomeFragment) receiver).onChannelWebsiteURLClicked(link); break;
            case 3: ((HomeFragment) receiver).onChannelYoutubeAccountClicked(link); break;
            case 4: ((HomeFragment) receiver).onChannelYoutubeURLClicked(link); break;
            case 10: ((ChannelFragment) receiver).onChannelInstagramAccountClicked(link); break;
            case 11: ((ChannelFragment) receiver).onChannelTwitterAccountClicked(link); break;
            case 12: ((ChannelFragment) receiver).onChannelWebsiteURLClicked(link); break;
            case 13: ((ChannelFragment) receiver).onChannelYoutubeAccountClicked(link); break;
            default: ((ChannelFragment) receiver).onChannelYoutubeURLClicked(link); break;
        }
        return Unit.INSTANCE;
    }
}
