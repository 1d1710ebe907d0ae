/*
 * Collects the outcome of one asynchronous call and hands it to a ReplySink as a list. A success
 * value, a null or a nested list is inserted at index 0 of the caller-supplied replies list, and
 * that same list is delivered. An error of any of three types is converted by the matching
 * wrapError helper, and the helper's list is delivered, leaving replies untouched. The variant
 * integer changes behaviour only in reply, where it fixes the expected type of the value. In every
 * other method, all switch branches do the same thing.
 */
package camera.pigeon;

import hostapi.HostError;
import hostapi.HostMessages;
import java.util.ArrayList;
import platform.PlatformError;
import platform.PlatformMessages;
import platform.PlatformResult;
import replies.ReplySink;

/**
 * Implements both Result and PlatformResult so one object can be passed where either callback type
 * is expected.
 */
public final class ResultListWrapper implements Result, PlatformResult {
    public final int variant;
    /**
     * Owned by the caller and changed in place. Success methods insert at index 0 and deliver this
     * same list, so anything already in it shifts right by one.
     */
    public final ArrayList replies;
    /**
     * Every reply method ends by passing exactly one list to this sink.
     */
    public final ReplySink callback;

    /**
     * The parameter order differs from the field order: the variant is passed last.
     */
    public ResultListWrapper(ArrayList list, ReplySink sink, int i) {
        this.variant = i;
        this.replies = list;
        this.callback = sink;
    }

    @Override
    public void reply(Object obj) {
        // Variant picks the cast: 0 expects Long, 1 and 11 expect String, 5 expects Double, and
        // any other variant expects Boolean. A value of another type throws ClassCastException
        // before anything is delivered.
        switch (this.variant) {
            case 0: {
                Long number = (Long) obj;
                ArrayList list = this.replies;
                // Example: with variant 0, empty replies and obj 42L, the list becomes [42] and is
                // delivered. Had replies held [a], it would become [42, a].
                list.add(0, number);
                this.callback.deliver(list);
                return;
            }
            case 1: {
                String text = (String) obj;
                ArrayList list = this.replies;
                list.add(0, text);
                this.callback.deliver(list);
                return;
            }
            case 5: {
                Double decimal = (Double) obj;
                ArrayList list = this.replies;
                list.add(0, decimal);
                this.callback.deliver(list);
                return;
            }
            case 11: {
                String text = (String) obj;
                ArrayList list = this.replies;
                list.add(0, text);
                this.callback.deliver(list);
                return;
            }
            default: {
                // The default branch covers every variant not listed above, so for those variants
                // a success value must be a Boolean or null.
                Boolean flag = (Boolean) obj;
                ArrayList list = this.replies;
                list.add(0, flag);
                this.callback.deliver(list);
                return;
            }
        }
    }

    @Override
    public void replyWithDecoded(PlatformError error) {
        // All four branches are identical, so the variant has no effect here.
        switch (this.variant) {
            case 11: {
                // The helper's list, not replies, is what gets delivered, so replies is left
                // unchanged on this error path.
                ArrayList wrapped = PlatformMessages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            case 12: {
                ArrayList wrapped = PlatformMessages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            case 13: {
                ArrayList wrapped = PlatformMessages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            default: {
                ArrayList wrapped = PlatformMessages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
        }
    }

    @Override
    public void replyWithCodec(ApiError error) {
        // Same shape as replyWithDecoded but for ApiError, wrapped with Messages.wrapError; every
        // branch does the same thing.
        switch (this.variant) {
            case 0: {
                ArrayList wrapped = Messages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            case 1: {
                ArrayList wrapped = Messages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            case 2: {
                ArrayList wrapped = Messages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            case 3: {
                ArrayList wrapped = Messages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            case 4: {
                ArrayList wrapped = Messages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            case 5: {
                ArrayList wrapped = Messages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            case 6: {
                ArrayList wrapped = Messages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            default: {
                ArrayList wrapped = Messages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
        }
    }

    public void replyWithReader(HostError error) {
        // HostError values go through HostMessages.wrapError. The three branches match, so the
        // variant does not matter.
        switch (this.variant) {
            case 15: {
                ArrayList wrapped = HostMessages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            case 16: {
                ArrayList wrapped = HostMessages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
            default: {
                ArrayList wrapped = HostMessages.wrapError(error);
                this.callback.deliver(wrapped);
                return;
            }
        }
    }

    public void replyWithNull() {
        switch (this.variant) {
            case 2: {
                ArrayList list = this.replies;
                // A null result still occupies index 0, so the receiver gets a list whose first
                // element is null rather than an empty list. For example, empty replies becomes
                // [null].
                list.add(0, null);
                this.callback.deliver(list);
                return;
            }
            case 3: {
                ArrayList list = this.replies;
                list.add(0, null);
                this.callback.deliver(list);
                return;
            }
            case 4: {
                ArrayList list = this.replies;
                list.add(0, null);
                this.callback.deliver(list);
                return;
            }
            case 6: {
                ArrayList list = this.replies;
                list.add(0, null);
                this.callback.deliver(list);
                return;
            }
            case 7: {
                ArrayList list = this.replies;
                list.add(0, null);
                this.callback.deliver(list);
                return;
            }
            case 8: {
                ArrayList list = this.replies;
                list.add(0, null);
                this.callback.deliver(list);
                return;
            }
            case 9: {
                ArrayList list = this.replies;
                list.add(0, null);
                this.callback.deliver(list);
                return;
            }
            case 10: {
                ArrayList list = this.replies;
                list.add(0, null);
                this.callback.deliver(list);
                return;
            }
            case 12: {
                ArrayList list = this.replies;
                list.add(0, null);
                this.callback.deliver(list);
                return;
            }
            default: {
                ArrayList list = this.replies;
                list.add(0, null);
                this.callback.deliver(list);
                return;
            }
        }
    }

    public void replyWithList(ArrayList values) {
        switch (this.variant) {
            case 15: {
                ArrayList list = this.replies;
                // The whole values list is inserted as a single element, nesting it. With values
                // [a, b] and empty replies, the delivered list is [[a, b]], not [a, b].
                list.add(0, values);
                this.callback.deliver(list);
                return;
            }
            case 16: {
                ArrayList list = this.replies;
                list.add(0, values);
                this.callback.deliver(list);
                return;
            }
            default: {
                ArrayList list = this.replies;
                list.add(0, values);
                this.callback.deliver(list);
                return;
            }
        }
    }
}
