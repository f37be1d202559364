package ru.dalnedor.otf.legacy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.legacy.adapter.StocksListAdapter;
import ru.dalnedor.otf.legacy.listener.IToLog;

/**
 Фрагмент для отображения списка акций
 Наследует IToLog, для обеспечения возможности логирования
 **/
public class StocksListFragment extends Fragment implements IToLog
{

    // ============================== ресурсы ===========================================================================
    String TAG_TEST = "otf_" + getClass().getSimpleName();  // формируем тэг для тестовых сообщений
    // ============================== данные ============================================================================
    public boolean isTest = true;                                                                   // флаг тестового режима

    private ListView lv_stocks;                                                                     // список акций
    private StocksListAdapter mStocksListAdapter;                                                    // адаптер списка акций

    // ============================== методы переопределений ============================================================

    // метод инициализации фрагмента
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // isTest is true by default in this class, so lifecycle messages are written to the log
        // under TAG_TEST.
        ToLog("onCreate " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
    }

    // метод создания представления фрагмента
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToLog("onCreateView " + getClass().getSimpleName());
        View view = inflater.inflate(R.layout.fragment_stocks_list, container, false);

        // lv_stocks must be assigned before updateStocksAdapter uses it.
        initObjects(view);

        updateStocksAdapter();

        return view;
    }
    // ============================== методы интерфейсов ================================================================

    /** Метод логирования, позволяет включить запись в лог сообщений,
     * если isTest = true, используется тэг формируемый изначально
     * Параметр message - сообщение для вывода в лог
     */
    @Override
    public void ToLog(String message){
        if(isTest)
            Log.d(TAG_TEST, message);
    }

    // ============================== приватные методы ==================================================================

    // метод инициализации используемых UI компонентов
    private void initObjects(View view){

        lv_stocks = (ListView) view.findViewById(R.id.lv_stocks);

        // Fails at once with a named message if the layout lacks lv_stocks.
        if(lv_stocks == null)
            throw new NullPointerException("lv_stocks is null");
    }

    /**
     * Reads Repository.getStocks() only when called, which here means each time the view is
     * created. Later changes to the stocks appear only after another call.
     */
    private void updateStocksAdapter()
    {
        ToLog("begin updateStocksAdapter");

        // Создаем адаптер на основе исходных данных
        mStocksListAdapter = new StocksListAdapter( this.getContext(),
                                                    Repository.getStocks());

        // подключаем к ListView адаптер
        lv_stocks.setAdapter(mStocksListAdapter);
    }
}
