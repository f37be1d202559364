package ru.dalnedor.otf.legacy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.legacy.CatalogProductActivity;
import ru.dalnedor.otf.legacy.MainActivity;
import ru.dalnedor.otf.legacy.adapter.CategoriesAdapter;
import ru.dalnedor.otf.legacy.listener.ICategoryList;
import ru.dalnedor.otf.legacy.listener.ITaskGettingMenuItems;
import ru.dalnedor.otf.legacy.listener.IToLog;
import ru.dalnedor.otf.legacy.model.GridDividerDecoration;

/**
 Фрагмент для отображения и навигации по категориям меню
 Наследует IToLog, для обеспечения возможности логирования
 Наследует ICategoryList, для получения списка категорий
 Наследует ListClickListener, для обеспечения отработки нажатий на фрагменте
 **/
public class MenuCategoriesListFragment extends Fragment implements IToLog, ICategoryList, ListClickListener<Integer> {

    // ============================== ресурсы ===========================================================================
    String TAG_TEST = "otf_" + getClass().getSimpleName();  // формируем тэг для тестовых сообщений
    // ============================== данные ============================================================================
    public boolean isTest = false;                                                                   // флаг тестового режима

    /**
     * Holds only categories with isDispayOnMainScreen() true. It stays null until
     * setCategoriesList or getCategoriesList runs.
     */
    private List<Category> categories;                                                               // категории товаров

    private RecyclerView rvCategories;                                                               // вьюха для категорий

    /**
     * Read once when the fragment is constructed. A settings change reaches only fragments created
     * after it.
     */
    private final String COLOR_BACKGROUND = Repository.getSettingValue("TSNTemplatedRootCollectionView", "customBackgroundColor");

    /**
     * Set in onCreateView. onItemClick starts the activity through it, so a click before the view
     * exists would throw NullPointerException.
     */
    public Activity currentActivity = null;
    // ============================== методы переопределений ============================================================

    // метод инициализации фрагмента
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs only when isTest is true, which is false by default here.
        ToLog("onCreate " + getClass().getSimpleName());
        super.onCreate(savedInstanceState);
    }

    // метод создания представления фрагмента
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToLog("onCreateView " + getClass().getSimpleName());

        // Keeps the host captured when the view is built. onItemClick later uses this reference,
        // not getActivity().
        currentActivity = getActivity();

        View view = inflater.inflate(R.layout.fragment_menu_categories, container, false);

        // The setting must be a colour string that Color.parseColor accepts, such as "#FFFFFF".
        // Anything else throws while the view is being created.
        view.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));

        // rvCategories has to be assigned before any call to setCategoriesList, because the
        // adapter update uses it without a null check.
        initObjects(view);

        // Runs after initObjects, so the list view already exists when a menu reload starts. Hosts
        // that don't implement ITaskGettingMenuItems get no reload from here.
        if(currentActivity instanceof  ITaskGettingMenuItems){
            ((ITaskGettingMenuItems)currentActivity).createTaskGetMenuItems();
        }

        // обновляем пункты меню главной активности
        if (getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).updateMenuItems();

        return view;
    }
    // ============================== методы интерфейсов ================================================================

    /** Метод логирования, позволяет включить запись в лог сообщений,
     * если isTest = true, используется тэг формируемый изначально
     * Параметр message - сообщение для вывода в лог
     */
    @Override
    public void ToLog(String message) {
        if(isTest)
            Log.d(TAG_TEST, message);
    }

    // ============================== приватные методы ==================================================================

    // метод инициализации используемых UI компонентов
    private void initObjects(View view) {

        rvCategories = (RecyclerView) view.findViewById(R.id.rvCategories);

        // Fails at once with a named message if the layout lacks rvCategories, rather than failing
        // later inside the adapter update.
        if(rvCategories == null)
            throw new NullPointerException("rvCategories is null");
    }


    // ============================== методы наследуемого интерфейса ICategoryList ======================================

    /** Метод установки списка категорий
     Параметры:
     categories - список категорий для сохранения */
    @Override
    public void setCategoriesList(List<Category> categories) {
        // Valid only after onCreateView, since updateMenuCategoriesListAdapter uses rvCategories.
        // A null argument throws in the loop below.
        ToLog("begin setCategoriesList");

        // создаём новый список категорий
        this.categories = new ArrayList<>();

        // добавляем категории, отображаемые на главном экране
        for (Category category : categories) {
            // The list is filtered into a new ArrayList, so the caller's list is not changed. With
            // no matching categories the grid is shown empty.
            if (category.isDispayOnMainScreen()) {
                this.categories.add(category);
            }
        }

        // обновление адаптера категорий
        updateMenuCategoriesListAdapter();
    }

    /** Метод получения списка категорий
     Возвращаемое значение: возвращает список полученных ранее категорий */
    @Override
    public List<Category> getCategoriesList() {
        ToLog("begin getCategoriesList");

        // Created empty on first access, so the adapter never receives null.
        if (this.categories == null)
            this.categories = new ArrayList<>();

        ToLog("Элементов в источнике: " + this.categories.size());

        // Returns the stored list itself, not a copy, so changes made by the caller reach the data
        // behind the adapter.
        return this.categories;
    }

    // ============================== методы наследуемого интерфейса ListClickListener<Integer> ========================================

    /** Метод, срабатываемый при нажатии на элемент
     * @param id_category - id выбранной категории*/
    @Override
    public void onItemClick(Integer id_category){

        Intent intent = new Intent(currentActivity, CatalogProductActivity.class);
        // The category id travels under the key "idCategory".
        intent.putExtra(CatalogProductActivity.PARAM_NAME_ID_CATEGORY, id_category);
        // Started by the host activity, so result code 3 arrives in that activity's
        // onActivityResult and not in this fragment.
        currentActivity.startActivityForResult(intent, 3);
    }
    // ============================== методы текущего класса ============================================================

    // метод для обновления адаптера категорий
    private void updateMenuCategoriesListAdapter() {
        // Builds a new adapter and layout manager on every call from the current categories list.
        ToLog("begin updateMenuCategoriesListAdapter");

        // Создаем адаптер на основе исходных данных и указываем обработчик нажатий
        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(getContext(),
                this.getCategoriesList(),
                this);

        // сетка в две колонки с вертикальной прокруткой
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // создаем задачу на отображение  списка на основе StaggeredList
        rvCategories.setLayoutManager(layoutManager);
        // применяем к элементу списка RecyclerList адаптер
        rvCategories.setAdapter(categoriesAdapter);

        //устанавливаем разделитель сетки
        GridDividerDecoration dividerDecoration = new GridDividerDecoration(getContext());
        if (rvCategories.getItemDecorationCount() == 0)
            rvCategories.addItemDecoration(dividerDecoration);

    }

}
