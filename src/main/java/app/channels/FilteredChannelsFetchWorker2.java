package app.channels;

import live.matam.channels.MyWorker2;

public final class FilteredChannelsFetchWorker2 extends a2.i_2 implements g2.p_2 {
    public final String $appVersion;
    public final String $filterIds;
    public final MyWorker2 worker;

    public FilteredChannelsFetchWorker2(MyWorker2 myWorker2, String filterIds, String appVersion, Y1.d completion) {
        this.worker = myWorker2;
        this.$filterIds = filterIds;
        this.$appVersion = appVersion;
        super(completion);
    }

    @Override
    public final Y1.d a(Y1.d completion, Object obj) {
        return new FilteredChannelsFetchWorker2(this.worker, this.$filterIds, this.$appVersion, completion);
    }

    @Override
    public final Object g(Object obj, Object obj2) {
        // Runs the body on a fresh copy bound to the given completion; this instance itself is not
        // run.
        return ((FilteredChannelsFetchWorker2) a((Y1.d) obj2, obj)).i(W1.j_2.c);
    }

    @Override
    public final Object i(Object obj) {
        com.bumptech.glide.c_2.c0(obj);
        // filterIds and appVersion go into the query unchanged, so they must already be URL-safe;
        // an '&' in filterIds would start a new parameter.
        return MyWorker2.fetchJson(this.worker, "https://service.example/?page=get-all-channels-json&live=1&bi=1&filter_ids=" + this.$filterIds + "&d=ap&v=" + this.$appVersion);
    }
}
