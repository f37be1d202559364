/*
 * Checks that KKTask, when its call cannot succeed, still leaves in Result an object of the result
 * class it was given, marked as failed. The cases are an unreachable address, that same address
 * with an unknown method name, and a call given no arguments.
 */
package ru.dalnedor.otf.legacy.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.webService.WebServiceApp;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;

@RunWith(RobolectricTestRunner.class)
public class KKTaskTest {

    @Test
    public void aFailedCallGivesAnErrorResultOfTheAskedType() {
        // Nothing is expected to listen on port 1 of localhost, so each call below fails to
        // connect.
        new WebServiceApp("http://localhost:1/", new OkHttpClient());
        KKTask<UpdateBasketResult> unreachable = new KKTask<>(UpdateBasketResult.class, "updateBasket", App.TASK_CODE.UPDATE_BASKET);
        // doInBackground is called directly on the test thread, so Result is set by the time it
        // returns.
        unreachable.doInBackground(new JSONObject());
        assertFalse(unreachable.Result.isSuccess());
        assertEquals("Произошла непредвиденная ошибка. Err-20", unreachable.Result.getErrDescription());

        KKTask<UpdateBasketResult> unknown = new KKTask<>(UpdateBasketResult.class, "noSuchCall", App.TASK_CODE.UPDATE_BASKET);
        unknown.doInBackground(new JSONObject());
        assertFalse(unknown.Result.isSuccess());

        KKTask<UpdateBasketResult> noArguments = new KKTask<>(UpdateBasketResult.class, "updateBasket", App.TASK_CODE.UPDATE_BASKET);
        noArguments.doInBackground();
        assertFalse(noArguments.Result.isSuccess());
    }
}
