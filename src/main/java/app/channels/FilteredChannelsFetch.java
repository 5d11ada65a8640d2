/*
 * Kotlin coroutine body, bound to a MyWorker, that fetches the channel list narrowed to filterIds
 * for the given app version. invoke builds a fresh copy through create with the new continuation
 * and runs its invokeSuspend at once. That call goes to MyWorker.fetchJson and returns its result
 * unchanged.
 */
package app.channels;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import live.matam.channels.MyWorker;

public final class FilteredChannelsFetch extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String appVersion;
    public final String filterIds;
    public final MyWorker worker;

    public FilteredChannelsFetch(MyWorker myWorker, String filterIds, String appVersion, Continuation completion) {
        super(2, completion);
        this.worker = myWorker;
        this.filterIds = filterIds;
        this.appVersion = appVersion;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new FilteredChannelsFetch(this.worker, this.filterIds, this.appVersion, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FilteredChannelsFetch) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // A failure result passed in on resumption is rethrown before any request is made;
        // filterIds and appVersion are appended to the query as given.
        ResultKt.throwOnFailure(obj);
        return MyWorker.fetchJson(this.worker, "https://service.example/?page=get-all-channels-json&live=1&bi=1&filter_ids=" + this.filterIds + "&d=ap&v=" + this.appVersion);
    }
}
