/*
 * Runs the host side of the demo from start to finish. It first sets a request context for user
 * 1001 in org 100, and that context stays in place for everything that follows: LabelExample later
 * reads the org id back from it. It then saves rows through the platform save helpers, calls the
 * channel, recruitment-scene and mutex services and prints their results, and finally hands over
 * to the label, message and offer runs in that order.
 */
package kd.tsc.tsrbd.example;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tsc.tsrbd.business.domain.channel.service.ChannelService;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.business.domain.recruscene.service.RecruSceneService;

/**
 * Does the host's part: logs a user in, saves rows through the platform calls, runs a few services.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        RequestContext context = new RequestContext();
        context.setCurrUserId(1001L);
        context.setOrgId(100L);
        RequestContext.set(context);

        // The two channel accounts differ only in their creator: 1001 is the current user and 2002
        // is someone else.
        DynamicObject mine = save("tsrbd_channelaccount", "name", "campus site", "creator", user(1001L));
        DynamicObject other = save("tsrbd_channelaccount", "name", "job board", "creator", user(2002L));
        // Both primary keys are passed together, and the job board id is printed beside the result
        // so the two can be compared.
        System.out.println("Channel accounts not created by user 1001: "
                + ChannelService.checkOpChannelAccount(Arrays.asList((Long) mine.getPkValue(), (Long) other.getPkValue()))
                + " (job board is " + other.getPkValue() + ")");

        // Two scenes are saved before getAllSceneId is called, so the loop below has rows to
        // print.
        save("hbss_recruscene", "number", "SCENE01", "name", "campus");
        save("hbss_recruscene", "number", "SCENE02", "name", "social");
        for (DynamicObject scene : RecruSceneService.getAllSceneId()) {
            System.out.println("Recruitment scene: " + scene.getString("number") + " " + scene.getString("name"));
        }

        StringBuilder message = new StringBuilder();
        // Both calls use the same entity, id 1 and operation, and they share one message buffer.
        // The second result is printed together with whatever the buffer then holds.
        System.out.println("Lock process 1 for modify: " + TscMutexHelper.requireMutex("tsrbd_rqmtproc", 1L, "modify", message));
        System.out.println("Lock it again: " + TscMutexHelper.requireMutex("tsrbd_rqmtproc", 1L, "modify", message) + " (" + message + ")");
        TscMutexHelper.releaseMutex("tsrbd_rqmtproc", 1L, "modify");
        // The check runs only after releaseMutex, and the length of the returned array is what
        // gets printed.
        System.out.println("Locks held after release: "
                + TscMutexHelper.checkHasMutex("tsrbd_rqmtproc", Arrays.asList(1L), "modify").length);

        LabelExample.run();
        MessageExample.run();
        OfferExample.run();
    }

    /**
     * Builds a bos_user object with only its id set. It is not saved and serves only as the value
     * of a creator field.
     */
    private static DynamicObject user(long id) {
        DynamicObject user = BusinessDataServiceHelper.newDynamicObject("bos_user");
        user.set("id", id);
        return user;
    }

    /**
     * The arguments must alternate field name and value. An odd count makes keyValues[i + 1]
     * throw, and a key that is not a String fails the cast.
     */
    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }
}
