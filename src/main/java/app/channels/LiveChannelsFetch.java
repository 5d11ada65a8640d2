package app.channels;

import live.matam.channels.MyWorker;

public final class LiveChannelsFetch extends a2.i_2 implements g2.p_2 {
    public final String $appVersion;
    public final MyWorker worker;

    public LiveChannelsFetch(MyWorker myWorker, String appVersion, Y1.d completion) {
        this.worker = myWorker;
        this.$appVersion = appVersion;
        super(completion);
    }

    @Override
    public final Y1.d a(Y1.d completion, Object obj) {
        return new LiveChannelsFetch(this.worker, this.$appVersion, completion);
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        // Runs the body on a fresh copy bound to the given completion, leaving this instance
        // unrun.
        return ((LiveChannelsFetch) a((Y1.d) obj2, obj)).i(W1.j_2.c);
    }

    @Override
    public final Object i(Object obj) {
        com.bumptech.glide.c_2.c0(obj);
        // appVersion is the only caller value placed in the query, and it goes in unchanged, so it
        // must be URL-safe.
        return MyWorker.fetchJson(this.worker, "https://service.example/?page=get-all-channels-json&live=1&lw=1&d=ap&v=" + this.$appVersion);
    }
}
