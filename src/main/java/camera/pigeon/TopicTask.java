/*
 * Carries a topic string and a variant integer into three callback roles. As a chain step, apply
 * takes a TopicSync and enqueues a subscribe change for variant 4 or an unsubscribe change for any
 * other variant. It then triggers syncIfNeeded and returns the pending result of the enqueue.
 * construct always throws a JsonIOException carrying the topic, and onMessage inspects a reply
 * object.
 */
package camera.pigeon;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

import java.util.List;

import messenger.MessageReply;
import tasks.ChainStep;
import tasks.PendingResult;
import tasks.PendingResultImpl;
import topics.MessagingState;
import topics.TopicChange;
import topics.TopicSync;

public final class TopicTask
    implements MessageReply, ChainStep, ObjectConstructor {
  public final int variant;
  public final String topic;

  public TopicTask(String string, int i) {
    this.variant = i;
    this.topic = string;
  }

  public TopicTask(ApiOwner owner, String string, int i) {
    this.variant = i;
    this.topic = string;
  }

  @Override
  public Object construct() {
    throw new JsonIOException(topic);
  }

  @Override
  public void onMessage(Object obj) {
    // Only a list with at least two elements reaches the error branch. A shorter list does
    // nothing, and a non-list takes the else branch with the topic.
    if (obj instanceof List) {
      List list = (List) obj;
      if (list.size() > 1) {
        String code = (String) list.get(0);
        String message = (String) list.get(1);
        new ApiError(list.get(2), code, message);
        return;
      }
    } else {
      Messages.createConnectionError(topic);
    }
  }

  @Override
  public PendingResult apply(Object obj) {
    TopicSync sync = (TopicSync) obj;
    switch (variant) {
      case 4:
        {
          MessagingState state = FirebaseMessaging.l;
          // "S" marks a subscribe operation
          PendingResultImpl result = sync.enqueue(new TopicChange("S", topic));
          // syncIfNeeded runs after the change is queued, and the returned result is the one from
          // enqueue, not from the sync.
          sync.syncIfNeeded();
          return result;
        }
      default:
        {
          MessagingState state = FirebaseMessaging.l;
          // "U" marks an unsubscribe operation
          PendingResultImpl result = sync.enqueue(new TopicChange("U", topic));
          sync.syncIfNeeded();
          return result;
        }
    }
  }
}
