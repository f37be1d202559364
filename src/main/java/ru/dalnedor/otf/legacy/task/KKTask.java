package ru.dalnedor.otf.legacy.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.webService.WebServiceApp;
import ru.dalnedor.otf.core.webService.result.CommonResult;
import ru.dalnedor.otf.legacy.listener.ICallbackResult;
import ru.dalnedor.otf.legacy.listener.ITaskCustom;

public class KKTask <T extends CommonResult> extends AsyncTask <JSONObject,Void,Void> implements ITaskCustom
{
    Activity activity;
    String TAG_TEST = "otf_" + this.getClass().getSimpleName();

    /**
     * Имя статического метода сервиса, который принимает JSONObject
     * и отдает результат запроса
     */
    String mServiceMethodName="";
    /**
     * Ответный класс. При ошибке запроса создаем его экземпляр и заполняем описание ошибки
     */
    Class mReceiveClassResult=null;

    public T Result;
    /* Ссылка на сервис для взаимодействия с сервером */
    WebServiceApp appService = App.getServiceApp();

    /**
     * Код задачи, который передается активити в обратном вызове после завершения запроса
     */
    App.TASK_CODE mTaskCodeResultCallback;

    /**
     *
     * @param resultClass класс ответа
     * @param serviceMethodName имя вызываемого метода сервиса
     * @param mTaskCodeResultCallback код задачи для обратного вызова
     */
    public  KKTask(Class<T> resultClass, String serviceMethodName, App.TASK_CODE mTaskCodeResultCallback)
    {
        this.mServiceMethodName    = serviceMethodName;
        this.mReceiveClassResult   = resultClass;
        this.mTaskCodeResultCallback = mTaskCodeResultCallback;

        Log.d(TAG_TEST,"Создана новая задача по получению " + mReceiveClassResult.getSimpleName());
    }
    @Override
    public void link(Activity linkedActivity) {this.activity = linkedActivity;}
    @Override
    public void unLink() {this.activity = null;}

    /**
     * Возвращает полученные данные в виде готового класса, определенного выше
     * @return Возвращает результат с сервера
     */
    @Override
    public Object getResult() {return Result;}

    /**
     * Фоновый запрос данных с сервера
     * @param params Передаем 1 параметр, заполненный JSON-объект для отправки на сервер. Передача этого объекта не обязательна,
     *               но если мы указываем некий параметр для отправки на сервер, то передать требуется.
     *
     */
    @Override
    protected Void doInBackground(JSONObject... params) {

        Log.d(TAG_TEST,"Начинаем запрос.");

        /** Данные для отправки на сервер */
        JSONObject      JSONReceiveData = new JSONObject();

        /** Здесь хранится в итоге ответ*/
        CommonResult serviceResult=null;

        /** Здесь будет хранится ответное значение: успешно  или неудачно запрос прошел*/
        boolean success=false;

        if (params != null && params.length > 0) {
            // Only the first parameter is copied into a fresh object; any extra parameters are
            // ignored.
            JSONReceiveData.putAll(params[0]); //Сохраняем то, что нам пришло для отправки на сервер
        }

        try
        {
            // ... теперь заполненные данные в JSONObject отправляем на сервер и получаем ответ
            Class cls = appService.getClass();
            Class[] parameterTypes = new Class[] {JSONObject.class};
            // getMethod sees only public methods, so the service method must be public, named
            // exactly mServiceMethodName and take one JSONObject.
            Method mthd = cls.getMethod(mServiceMethodName,parameterTypes);
            // Получили ответ от сервиса
            serviceResult = (CommonResult) mthd.invoke(null,JSONReceiveData);
            // Reached only when the call returns normally; a null return still counts as success
            // and leaves Result null.
            success=true;
        }
        catch (NoSuchMethodException e)
        { Log.e(TAG_TEST,"NoSuchMethodException:"+e.getMessage()); e.printStackTrace(); }
        catch (InvocationTargetException  e)
        { Log.d(TAG_TEST,"InvocationTargetException:"+e.getCause().getMessage()); e.printStackTrace();}
        catch (IllegalAccessException  e)
        { Log.d(TAG_TEST,"IllegalAccessException:"+e.getMessage()); e.printStackTrace();}

        //Если запрос не удался, возвращаем пустой результат с описанием ошибки
        if (!success) // Если не произошел успех
        {
            try
            {   //создание экземпляра ответного класса
                // Needs an accessible no-argument constructor on the result class; if creation
                // fails, Result stays null.
                serviceResult = ((CommonResult)this.mReceiveClassResult.newInstance());
                serviceResult.success=false;
                serviceResult.errDescription="Произошла непредвиденная ошибка. Err-20";
            } catch (InstantiationException e) { e.printStackTrace(); } catch (IllegalAccessException e) { e.printStackTrace(); }
        }
        Log.d(TAG_TEST,"Запрос завершен по получению " + mReceiveClassResult.getSimpleName());
        // Unchecked: the service must return the type passed to the constructor, otherwise a
        // ClassCastException surfaces only where Result is read as T.
        Result = (T) serviceResult; //Запоминаем что мы вытащили.
        return null;
    }

    /**
     * Когда взаимодействие с сервером завершилось, мы вызываем в активити обратный вызов по коду
     */
    @Override
    protected void onPostExecute(Void result)
    {
        // Runs on the UI thread; with no code, no linked activity, or one not implementing
        // ICallbackResult, nobody is notified and Result is reachable only through getResult.
        if (mTaskCodeResultCallback==null) {return;}
        if (activity instanceof ICallbackResult)
        {
            ((ICallbackResult)activity).ShowResult(mTaskCodeResultCallback);
        }
    }
}
