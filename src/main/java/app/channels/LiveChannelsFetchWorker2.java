package app.channels;

import live.matam.channels.MyWorker2;

public final class LiveChannelsFetchWorker2 extends a2.i_2 implements g2.p_2 {
    public final String $appVersion;
    public final MyWorker2 worker;

    public LiveChannelsFetchWorker2(MyWorker2 myWorker2, String appVersion, Y1.d completion) {
        this.worker = myWorker2;
        this.$appVersion = appVersion;
        super(completion);
    }

    @Override
    public final Y1.d a(Y1.d completion, Object obj) {
        return new LiveChannelsFetchWorker2(this.worker, this.$appVersion, completion);
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        // Runs the body on a fresh copy bound to the given completion, leaving this instance
        // unrun.
        return ((LiveChannelsFetchWorker2) a((Y1.d) obj2, obj)).i(W1.j_2.c);
    }

    @Override
    public final Object i(Object obj) {
        com.bumptech.glide.c_2.c0(obj);
        // appVersion is the only caller value placed in the query, and it goes in unchanged, so it
        // must be URL-safe.
        return MyWorker2.fetchJson(this.worker, "https://service.example/?page=get-all-channels-json&live=1&lw=1&d=ap&v=" + this.$appVersion);
    }
}
