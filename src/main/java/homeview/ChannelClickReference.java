/*
 * Acts as a one-argument function that casts the bound receiver to ChannelListScreen and calls one
 * of its link methods with the given string. Only method % 10 picks the call, so 2 and 12 both
 * open a website URL, and the two screens' codes differ only in the tens digit.
 */
package homeview;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

import app.channels.fetch.ChannelListScreen;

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
        ChannelListScreen screen = (ChannelListScreen) receiver;
        switch (method % 10) {
            case 0: screen.onChannelInstagramAccountClicked(link); break;
            case 1: screen.onChannelTwitterAccountClicked(link); break;
            case 2: screen.onChannelWebsiteURLClicked(link); break;
            case 3: screen.onChannelYoutubeAccountClicked(link); break;
            // Remainder 4 and any remainder from 5 to 9 fall here.
            default: screen.onChannelYoutubeURLClicked(link); break;
        }
        // Function1 must return an object, so Unit stands for no result.
        return Unit.INSTANCE;
    }
}
