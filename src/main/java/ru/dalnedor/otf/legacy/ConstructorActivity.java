/*
 * Hosts the constructor screen: onCreate turns on debug logging, builds the layout, applies the
 * color scheme, records which constructor is active from the launching intent, and then puts a
 * ConstructorFragment into fragment_container. Fragments reach back through the implemented
 * listener interfaces, for example to read the active constructor id or to show the preloader
 * overlay, which fades in or out and swallows touches. A result returned from another activity
 * refreshes the basket info.
 */
package ru.dalnedor.otf.legacy;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.legacy.fragment.ConstructorFragment;
import ru.dalnedor.otf.legacy.listener.IActiveConstructor;
import ru.dalnedor.otf.legacy.listener.IBasket;
import ru.dalnedor.otf.legacy.listener.ICallbackResult;
import ru.dalnedor.otf.legacy.listener.IPreloader;

public class ConstructorActivity extends BasketWidgetActivity implements IActiveConstructor, ICallbackResult,
		IBasket, IPreloader {

	public String TAG_TEST = "otf_"+getClass().getSimpleName();

	private LinearLayout fragment_container;
	private Fragment currentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Enabled before the first ToLog call below so that this activity's setup steps are
		// logged.
		isTest = true;
		ToLog("begin onCreate");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_constructor);
		initObjects();
		setTitle("Конструктор");

		updateUIScheme();

        // With extras present but no "id" key, the active constructor keeps the field's default of
        // 0; only when there are no extras at all does it fall back to 1.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("id")) {
                setActiveConstructor(extras.getInt("id"));
            }
        } else {
            setActiveConstructor(1);
        }

		// Runs after the active id is set, so the fragment can read it through
		// getActiveConstructor; the fixed tag lets a fragment the manager already holds under that
		// tag be reused instead of created again.
		replaceCurrentFragment(getSupportFragmentManager(), ConstructorFragment.class,
				"constructor1", false);

		updateInfoWidgetBasket();

	}


    /**
     * основная задача - найти и представить обработчики нужных объектов
     */
	@Override
	public void initObjects() {
		ToLog("begin initObjects overrided");
		super.initObjects();

		// Fails fast with a NullPointerException if the layout lacks the container that
		// replaceCurrentFragment places fragments into.
		fragment_container = (LinearLayout) findViewById(R.id.fragment_container);
		if (fragment_container == null) {
			throw new NullPointerException("fragment_container is null");
		}

	}


	/**
	 * Метод замены текущего фрагмента.
	 *
	 * Как работает:
	 * - проверит в мэнеджере фрагментов, можно ли взять имеющийся с тэгом. если не нашлось - создаёт
	 *
	 * @param fm фрагмент мэнеджер
	 * @param fClass класс фрагмента, который нужно получить
	 * @param tagFragment тэг фрагмента, какой нужно найти по нему
	 * @param addToBackStack не используется
	 * @param <T> указание, что параметр должен быть наследником фрагмента
	 */
	private <T extends Fragment> void replaceCurrentFragment(FragmentManager fm, Class<T> fClass, String tagFragment,
			boolean addToBackStack) {
		Fragment f = null;
		try {

			FragmentTransaction ft = fm.beginTransaction();
			// Looks up by tag first; only when nothing is registered under it is a new instance
			// made through the no-argument constructor, and a reflection failure there is caught
			// below, leaving the screen without a fragment.
			f = fm.findFragmentByTag(tagFragment);
			if (f == null) {
				ToLog("Создаем новый фрагмент " + fClass.getSimpleName());
				f = fClass.newInstance();
			}else{
				ToLog("В менеджере фрагмента нашлась сохраненная версия " + fClass.getSimpleName());
			}

			if (currentFragment != null)
				currentFragment.onSaveInstanceState(new Bundle());

			currentFragment = f;

			// replace removes whatever fragment is in the container and adds this one under the
			// tag, so the next lookup with the same tag finds it; the transaction is committed
			// without a back-stack entry.
			ft.replace(R.id.fragment_container, currentFragment, tagFragment);
			ft.commit();

		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}


    /**
     * Данные надо было сохранять тоже в каком-то хранилище.
     * предпочтительно - в репозитории
     */
    int idActiveConstructor;

    /**
     * Сохранить текущего активного конструктора
     *
     * @param id -
     */
    @Override
    public void setActiveConstructor(int id) {
        idActiveConstructor = id;
    }

    /**
     * Достать текущего активного конструктора
     *
     * @return id активного конструктора
     */
    @Override
    public int getActiveConstructor() {
        return idActiveConstructor;
    }


    /**
	 * Показать или скрыть анимацию прелоудер
	 * @param isVisible true - показать, false - скрыть
	 */
	@Override
	public void setVisiblePreload(boolean isVisible){
		ToLog("begin setVisiblePreload: "+isVisible);
		// The overlay is looked up on every call; if the layout has none, the method does nothing.
		LinearLayout ll_preloader = (LinearLayout) findViewById(R.id.ll_preloader);

		if(ll_preloader !=null) {
			// установка цвета анимации индикатора
			ProgressBar progressBar = (ProgressBar) ll_preloader.findViewById(R.id.progress_bar_1);
			// getColorPrimary gives 0, a transparent tint, when its setting is empty or cannot be
			// parsed.
			if(progressBar!=null)
				progressBar.getIndeterminateDrawable().setColorFilter(ColorManagerLegacy.getColorPrimary(), PorterDuff.Mode.SRC_ATOP);

			if(isVisible){
				// Fade-in takes 150 ms and fade-out 350 ms; visibility is switched only when the
				// animation ends or is cancelled, so a cancelled fade still leaves the overlay in
				// the requested state.
				ll_preloader.animate().alpha(1.f).setDuration(150).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
                        ll_preloader.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
                        ll_preloader.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).start();

			}else{
				ll_preloader.animate().alpha(0.f).setDuration(350).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
                        ll_preloader.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
                        ll_preloader.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).start();

			}

			// слой прелоудера перехватывает все касания
			ll_preloader.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ToLog("активность получила результат: requestCode: "+requestCode+"; resultCode: "+resultCode);

		// Refreshes the basket info after every returned result, whatever the request or result
		// code.
		updateInfoBasket();

	}




	@Override
	protected void onDestroy() {
		ToLog("begin onDestroy");

		super.onDestroy();
	}
}
