/*
 * Lets a reactive chain choose from a Boolean whether to send a user event. The stored key, model,
 * sender, type and channel go to SendContentCallable, wrapped in a Completable that does nothing
 * until subscribed.
 */
package app.sandbox.boards;

import sandbox.art.sandbox.api.models.UserEventModel;
import sandbox.art.sandbox.user_events.UserEventType;
import sandbox.art.sandbox.user_events.entety.ChannelType;
import userevent.SandboxRepository;
import userevent.SendContentCallable;
import io.reactivex.Completable;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.completable.CompletableFromCallable;

/**
 * Given true, returns a step that sends the event content. Given false, returns Completable.complete().
 */
public final class UserEventFunction implements Function {
    public final SandboxRepository eventSender;
    public final String eventKey;
    public final UserEventType eventType;
    public final ChannelType channelType;
    public final UserEventModel event;

    public UserEventFunction(String eventKey, UserEventModel event, SandboxRepository eventSender, UserEventType eventType, ChannelType channelType) {
        this.eventSender = eventSender;
        this.eventKey = eventKey;
        this.eventType = eventType;
        this.channelType = channelType;
        this.event = event;
    }

    @Override
    public Object apply(Object obj) {
        Completable completable;
        // The argument must be a Boolean. Another type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        if ((Boolean) obj) {
            // CompletableFromCallable calls the callable on each subscription, so subscribing
            // twice sends the event twice.
            completable = new CompletableFromCallable(new SendContentCallable(eventKey, event, eventSender, eventType, channelType));
        } else {
            completable = Completable.complete();
        }
        return completable;
    }
}
