/*
 * Drives a home screen that shows the user's balance and credit, a promo image carousel and a
 * three-page module menu, and opens the fragment for the module the user picks. The fragment
 * implements BalanceScreen: loadData builds a BalancePresenter and asks it for the balance, the
 * modules and extra data, and the presenter answers through showSaldo, showEmptyState,
 * showPromotions, showCarousels and updateDrawsVisibility. showPromotions turns the module list
 * into per-module availability flags. onModuloClicked checks those flags before routing a menu tap
 * to showModuloFragment, which maps numeric module codes to fragments. Lifecycle order matters:
 * onAttach stores the context, onViewCreated binds the views and the refresh animation, and only
 * then does onActivityCreated call loadData.
 */
package app.balance2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.payment3.CobrosFragment;
import app.betting2.SportsBetFragment;
import app.recharge.EsimFragment;
import app.cashpayment.CashPaymentFragment;
import app.request.SimFragment;
import app.betting.CobroApuestaFragment;
import account.PinesFragment;
import app.prepaid.PrepaidFragment;
import app.balance.PaymentServicesFragment;
import app.recharge.flow.RechargeFragment;
import app.travel.TravelFragment;
import app.startup.TiendaVirtualFragment;
import app.recommend.RecommendFragment;
import app.ticket.ResultType;
import app.modules.ModuloPagerAdapter;
import app.startup.presentation.UpdateDataFragment;
import obvalor.CreditOpportunityDialog;
import terms.TermsDialogCallback;
import terms.TermsDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Carousel;
import mx.com.calvanex.mtcapp.data.model.startup.Modulo;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;
import mx.com.calvanex.mtcapp.ui.main.MainActivity;

import you.thiago.carouselview.CarouselView;

/**
 * View fields stay null until onViewCreated binds them; context and activity follow the attach and
 * detach cycle.
 */
public class HomeFragment extends Fragment implements BalanceScreen {
    private TextView saldoText;
    private TextView creditoText;
    private TextView saldoLabel;
    private TextView saldoUserText;
    private ImageView refreshButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView calculatorButton;
    private ViewPager menuSlider;
    private LinearLayout dotsLayout;
    private ImageView[] dots;
    private CarouselView carousel;
    /**
     * Set in onAttach and cleared in onDetach; most toasts and dialogs here read it, so they need
     * to run between those two callbacks.
     */
    private Context context;
    private Activity activity;
    /**
     * Created in loadData for the es-MX locale and used by showSaldo, so for example 1234.5 is
     * shown as $1,234.50.
     */
    private NumberFormat currencyFormat;
    /**
     * Loaded in onViewCreated with an infinite repeat count, so it keeps spinning until showSaldo
     * or showEmptyState clears it.
     */
    private Animation refreshAnimation;
    /**
     * Null until loadData creates it; the click handlers and the balance callbacks all read it, so
     * they depend on loadData having run.
     */
    private BalancePresenter presenter;
    // Module codes that are kept for the home menu
    private int[] moduloCodes = {1, 3, 6, 10, 2, 2020, 17, 2021, 18, 2022, 19, 3023, 20, 3022, 21, 15, 2018};
    /**
     * Availability flags that only showPromotions sets to true and nothing here resets;
     * onModuloClicked checks them before opening a module.
     */
    private boolean hasTaeModule = false;
    private boolean hasServiciosModule = false;
    private boolean hasPinModule = false;
    private boolean hasPrepagoModule = false;
    private boolean hasApuestasModule = false;
    private boolean hasRiModule = false;
    private boolean hasPagosEfectivoModule = false;
    private boolean hasEsimModule = false;
    private boolean hasSimModule = false;
    private boolean hasCobrosModule = false;
    private boolean hasTravelModule = false;

    /**
     * Counts automatic balance reloads after empty responses; showEmptyState caps it at 3 and only
     * showSaldo puts it back to 0.
     */
    private int retryCount = 0;
    /**
     * Raw list handed to the menu pager adapter; showPromotions replaces it with the filtered
     * module list.
     */
    List modules = new ArrayList<>();

    /**
     * Runs once from onActivityCreated, after the views and refreshAnimation exist. The spinner
     * starts before loadSaldo so the balance callbacks have an animation to stop. setupMenuSlider
     * hands the adapter whatever list the modules field holds when it runs. The auto-registration
     * dialog takes priority: the pre-approved credit dialog is only considered when no
     * registration is needed, and only if the presenter says it has not been shown yet.
     */
    private void loadData() {
        try {
            currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
            presenter = new BalancePresenter(this);
            presenter.init();
            refreshButton.startAnimation(refreshAnimation);
            presenter.loadSaldo();
            presenter.loadModulos();
            setupMenuSlider();
            if(presenter.requiresAutoRegistro()) {
                showAutoRegistro();
            } else {
                if(presenter.hasCreditoPreAprobado() && !presenter.isCreditoDialogShown()) {
                    showCreditoPreAprobado(false);
                }
            }
            presenter.loadAdditionalData();
        } catch (Exception exc) {
            Toast.makeText(this.context, getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Buy option of the betting selector: closes the dialog first, then opens code 2018, which
     * maps to the sports betting fragment.
     */
    private void onBuyApuestasClicked(Dialog dialog, View view) {
        dialog.dismiss();
        showModuloFragment(2018);
    }

    /**
     * Pay option of the betting selector; showModuloFragment maps code 20181 to the bet payment
     * fragment.
     */
    private void onPagoApuestasClicked(Dialog dialog, View view) {
        dialog.dismiss();
        showModuloFragment(20181);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Restarts the spinner and asks the presenter again. retryCount is not reset here, so once
     * earlier empty responses have reached the limit, the next empty response goes straight to the
     * error toast.
     */
    private void onRefreshSaldoClicked(View view) {
        refreshButton.startAnimation(refreshAnimation);
        presenter.loadSaldo();
    }

    private void onCalculatorClicked(View view) {
        openCalculadoraComisiones();
    }

    /**
     * Loads the tapped position's image with Glide, skipping the memory cache and center-cropping
     * into the slot; the casts only keep the builder type for chaining.
     */
    private void bindCarouselImage(List list, int position, ImageView imageView) {
        ((RequestBuilder)((RequestBuilder)Glide.with((FragmentActivity) activity).load(((Carousel) list.get(position)).getImagen())
                .skipMemoryCache(true))
                .centerCrop())
                .into(imageView);
    }

    /**
     * Dispatches a carousel tap on the item's accion. Accion 1 and 3 open dirigir as a URI with
     * ACTION_VIEW, 2 routes to an in-app screen by the dirigir name, 4 forces the pre-approved
     * credit dialog, and any other value does nothing. For example, accion 2 with dirigir
     * "Prepago" calls showModuloFragment(6) and opens PrepaidFragment. Any exception, such as no
     * app handling the URI, shows the carousel error toast.
     */
    private void onCarouselClicked(List list, int position) {
        Intent intent;
        try {
            Carousel carousel = (Carousel) list.get(position);
            int action = carousel.getAccion();
            if (action != 1) {
                if (action != 3) {
                    if (action != 2) {
                        if (action != 4) {
                            return;
                        }
                        showCreditoPreAprobado(true);
                        return;
                    }
                    // Only the Recomienda branch commits this transaction; the other names go
                    // through showModuloFragment, which begins its own.
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    // compareTo equal to 0 is an exact, case-sensitive match, so a name like "tae"
                    // reaches the silent return at the end.
                    if (carousel.getDirigir().compareTo("Recomienda") == 0) {
                        transaction.replace(R.id.fragment_container, new RecommendFragment()).addToBackStack(null).commit();
                        return;
                    }
                    if (carousel.getDirigir().compareTo("Pines") == 0) {
                        showModuloFragment(10);
                        return;
                    }
                    if (carousel.getDirigir().compareTo("TiendaVirtual") == 0) {
                        // The layout id doubles as the module code that showModuloFragment maps to
                        // the virtual store fragment.
                        showModuloFragment(R.layout.fragment_tienda_virtual);
                        return;
                    }
                    if (carousel.getDirigir().compareTo("Tae") == 0) {
                        showModuloFragment(1);
                        return;
                    }
                    if (carousel.getDirigir().compareTo("Prepago") == 0) {
                        showModuloFragment(6);
                        return;
                    }
                    if (carousel.getDirigir().compareTo("Servicios") == 0) {
                        showModuloFragment(3);
                        return;
                    } else if (carousel.getDirigir().compareTo("PagosEfectivo") == 0) {
                        showModuloFragment(17);
                        return;
                    } else {
                        // Unknown names are ignored without any feedback.
                        return;
                    }
                }
                // Reached for accion 3; accion 1 builds the same intent in the else branch.
                intent = new Intent("android.intent.action.VIEW", Uri.parse(carousel.getDirigir()));
            } else {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(carousel.getDirigir()));
            }
            startActivity(intent);
        } catch (Exception exc) {
            Toast.makeText(this.context, getString(R.string.error_carousel), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles a tap reported by the menu adapter, where code is the tapped card's view id. Each
     * module case checks its availability flag and shows the no-module toast when the flag is
     * false. Betting and Cobros also need terms from the presenter (ids 15 and 20): accepted terms
     * open the module, unaccepted terms open TermsDialog, and missing terms show the no-module
     * toast. An exception in any case breaks out to the generic toast after the switch.
     */
    private void onModuloClicked(int code) {
        Terminos terminos;
        Context applicationContext;
        String message;
        switch (code) {
            case R.id.cViewModuloApuestas:
                try {
                    // Betting also needs presenter data; without it an alert asks the user to
                    // contact support instead of showing a toast.
                    if (hasApuestasModule) {
                        if (presenter.getApuestasData() != null) {
                            terminos = new Terminos();
                            // The Terminos built on the line above is replaced at once; only the
                            // presenter's result is used.
                            terminos = presenter.getTerminos(15);
                            if (terminos != null) {
                                if (terminos.isAceptado()) {
                                    showApuestasSelector();
                                } else {
                                    showTerminos(terminos);
                                }
                                return;
                            } else {
                                applicationContext = getContext();
                                message = getString(R.string.error_no_modulo);
                            }
                        } else {
                            showError("Favor de comunicarse a atención a clientes para la activación del módulo.");
                            return;
                        }
                    } else {
                        applicationContext = getContext();
                        message = getString(R.string.error_no_modulo);
                    }
                    Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception e) {
                    // break, not return, so control falls to the generic error toast after the
                    // switch.
                    break;
                }

            case R.id.cViewModuloCobros:
                try {
                    if (hasCobrosModule) {
                        terminos = new Terminos();
                        terminos = presenter.getTerminos(20);
                        if (terminos != null) {
                            if (terminos.isAceptado()) {
                                showModuloFragment(20);
                            } else {
                                showTerminos(terminos);
                            }
                        } else {
                            Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    break;
                }
            case R.id.cViewModuloEsim:
                try {
                    if (hasEsimModule) {
                        showModuloFragment(18);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    break;
                }

            case R.id.cViewModuloPagosEfectivo:
                try {
                    if (hasPagosEfectivoModule) {
                        showModuloFragment(17);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    break;
                }

            case R.id.cViewModuloPin:
                try {
                    if (hasPinModule) {
                        showModuloFragment(10);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    break;
                }

            case R.id.cViewModuloPrepago:
                try {
                    if (hasPrepagoModule) {
                        showModuloFragment(6);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    break;
                }
            case R.id.cViewModuloRI:
                try {
                    if (hasRiModule) {
                        showModuloFragment(2);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    break;
                }
            case R.id.cViewModuloServicios:
                try {
                    if (hasServiciosModule) {
                        showModuloFragment(3);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    break;
                }
            case R.id.cViewModuloSim:
                try {
                    if (hasSimModule) {
                        showModuloFragment(19);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    break;
                }
            case R.id.cViewModuloTae:
                try {
                    if (hasTaeModule) {
                        showModuloFragment(1);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    break;
                }


            case R.id.cViewModuloTravel:
                try {
                    if (hasTravelModule) {
                        // Travel opens with code 3022, which showModuloFragment treats the same as
                        // 21.
                        showModuloFragment(3022);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.error_no_modulo), Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    break;
                }

            // View ids without a case are ignored.
            default:
                return;
        }
        Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
    }

    /**
     * 17 is View.FOCUS_LEFT, so the pager moves one page to the left.
     */
    private void onPrevPageClicked(View view) {
        menuSlider.arrowScroll(17);
    }

    /**
     * 66 is View.FOCUS_RIGHT, so the pager moves one page to the right.
     */
    private void onNextPageClicked(View view) {
        menuSlider.arrowScroll(66);
    }

    /**
     * Always rebuilds exactly three dots, one per slide layout in setupMenuSlider. position must be
     * 0 to 2, or the array index throws.
     */
    public void updateDots(int position) {
        dots = new ImageView[3];
        ViewGroup.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // Converts 10 dp to pixels, for example density 2.0 gives a 20 px dot.
        layoutParams.width = (int) (10 * context.getResources().getDisplayMetrics().density);
        layoutParams.height = (int) (10 * context.getResources().getDisplayMetrics().density);
        // Clears the old dots first so that repeated page changes never stack extra dots.
        dotsLayout.removeAllViews();
        int i = 0;
        while (true) {
            ImageView[] dotViews = dots;
            if (i >= dotViews.length) {
                break;
            }
            dotViews[i] = new ImageView(context);
            dots[i].setImageResource(R.drawable.menu_slider_unselected_dot);
            dots[i].setLayoutParams(layoutParams);
            // This padding is in raw pixels and is not scaled by density.
            dots[i].setPadding(2, 0, 2, 0);
            dotsLayout.addView(dots[i]);
            i++;
        }
        ImageView[] allDots = dots;
        // Always true, since the array has three entries.
        if (allDots.length > 0) {
            allDots[position].setImageResource(R.drawable.menu_slider_selected_dot);
        }
    }

    /**
     * Shows an untitled, non-cancelable dialog with buy, pay and cancel choices; a back press does
     * not close it, so only those three buttons dismiss it.
     */
    public void showApuestasSelector() {
        try {
            Dialog dialog = new Dialog(this.context);
            // 1 is Window.FEATURE_NO_TITLE, which has to be requested before setContentView.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_apuestas_selector);
            ((ImageView) dialog.findViewById(R.id.dialog_aptsel_compra)).setOnClickListener(view -> onBuyApuestasClicked(dialog, view));
            ((ImageView) dialog.findViewById(R.id.dialog_aptsel_pago)).setOnClickListener(view -> onPagoApuestasClicked(dialog, view));
            ((Button) dialog.findViewById(R.id.dialog_aptsel_btn_cancelar)).setOnClickListener(view -> dismissDialog(dialog, view));
            dialog.show();
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the dialog window.
            dialog.getWindow().setLayout(-1, -2);
        } catch (Exception unused) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the commission calculator page in a Custom Tab with a colorPrimaryDark toolbar; if the
     * launch throws, for example when no browser can handle it, a toast says no app is available.
     */
    public void openCalculadoraComisiones() {
        try {
            CustomTabsIntent.Builder topicalBuilder = new CustomTabsIntent.Builder();
            topicalBuilder.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(getResources().getColor(R.color.colorPrimaryDark))
                    .build());
            topicalBuilder.build().launchUrl(this.context, Uri.parse("https://pos.example/CalculadoraComisiones/"));
        } catch (Exception unused) {
            Toast.makeText(this.context, getString(R.string.bottom_toolbar_no_aplicacion), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after onViewCreated, so loadData can rely on the bound views and the loaded animation.
     */
    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    /**
     * When isDialog is true, as from carousel accion 4, the credit dialog shows even if it was
     * shown before; when false, it shows only if the presenter says it has not been shown. Results
     * go back to this fragment as target with request code 1.
     */
    public void showCreditoPreAprobado(boolean isDialog) {
        try {
            if (!presenter.isCreditoDialogShown() || isDialog) {
                CreditOpportunityDialog newInstance = CreditOpportunityDialog.newInstance(isDialog);
                newInstance.setTargetFragment(this, 1);
                newInstance.show(getParentFragmentManager(), "creditoPreAprobadoDialog");
            }
        } catch (Exception unused) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the registration terms dialog with this fragment as target and request code 1.
     */
    public void showAutoRegistro() {
        try {
            TermsDialogCallback newInstance = TermsDialogCallback.newInstance();
            newInstance.setTargetFragment(this, 1);
            newInstance.show(getParentFragmentManager(), "autoRegistroDialog");
        } catch (Exception unused) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the three-page menu from three slide layouts and the current modules list, then marks
     * page 0 in the dots. A page listener keeps the dots and the SIM options in step with the
     * selected page. Card taps flow through adapter.listener to onModuloClicked, and the arrow
     * buttons page the slider.
     */
    public void setupMenuSlider() {
        final ModuloPagerAdapter adapter = new ModuloPagerAdapter(context, new int[]{R.layout.menu_slide_1, R.layout.menu_slide_2, R.layout.menu_slide_3}, modules);
        menuSlider.setAdapter(adapter);
        updateDots(0);
        menuSlider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
                // Lets the adapter toggle its SIM options for the page that is now shown.
                adapter.showSimOptions(position);
            }
        });
        // The adapter reports taps as view ids, which onModuloClicked switches on.
        adapter.listener = code -> onModuloClicked(code);
        nextButton.setOnClickListener(view -> onNextPageClicked(view));
        prevButton.setOnClickListener(view -> onPrevPageClicked(view));
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host context is not an Activity.
        this.activity = (Activity) context;
    }

    /**
     * Maps a module code to its fragment and uses a ResultType name as the tag. Several modules
     * accept two codes: for example 17 and 2020 both give tag PE and CashPaymentFragment. When the
     * fragment manager finds no fragment under that tag, the whole back stack is popped. The new
     * fragment then replaces the container, animated from the right, with a single back-stack
     * entry.
     */
    public void showModuloFragment(int modulo) {
        String moduloName;
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        switch (modulo) {
            case 1:
                moduloName = ResultType.TAE.name();
                fragment = new app.recharge2.RechargeFragment();
                break;
            case 2:
                moduloName = ResultType.RI.name();
                fragment = new RechargeFragment();
                break;
            case 3:
                moduloName = ResultType.SERVICIOS.name();
                fragment = new PaymentServicesFragment();
                break;
            case 6:
                moduloName = ResultType.PREPAGO.name();
                fragment = new PrepaidFragment();
                break;
            case 10:
                moduloName = ResultType.PINES.name();
                fragment = new PinesFragment();
                break;
            case 17:
            case 2020:
                moduloName = ResultType.PE.name();
                fragment = new CashPaymentFragment();
                break;
            case 19:
            case 2022:
                moduloName = ResultType.SIM.name();
                fragment = new SimFragment();
                break;
            case 18:
            case 2021:
                moduloName = ResultType.ESIM.name();
                fragment = new EsimFragment();
                break;
            case 2018:
                moduloName = ResultType.APUESTAS.name();
                fragment = new SportsBetFragment();
                break;
            case 20181:
                moduloName = ResultType.COBROAPUESTAS.name();
                fragment = new CobroApuestaFragment();
                break;
            case 20:
            case 3023:
                moduloName = ResultType.COBROS.name();
                fragment = new CobrosFragment();
                break;
            case R.layout.fragment_tienda_virtual:
                moduloName = ResultType.TV.name();
                fragment = new TiendaVirtualFragment();
                break;

            case 21:
            case 3022:
                moduloName = ResultType.TRAVEL.name();
                fragment = new TravelFragment();
                break;
            // Unknown codes get an empty tag and no fragment.
            default:
                moduloName = "";
                break;
        }
        transaction.setCustomAnimations(R.anim.fragment_enter_from_right, R.anim.fragment_exit_to_right, R.anim.fragment_enter_from_right, R.anim.fragment_exit_to_right);
        Fragment existing = fragmentManager.findFragmentByTag(moduloName);
        if (existing == null || existing.getTag() != moduloName) {
            // Flag 1 is POP_BACK_STACK_INCLUSIVE; with a null name it pops every entry, so module
            // screens never pile up on each other.
            fragmentManager.popBackStack(null, 1);
            transaction.replace(R.id.fragment_container, fragment, moduloName).addToBackStack(null).commit();
        }
    }

    /**
     * Opens the terms dialog for the module with its url and id; results come back to this
     * fragment as target with request code 1.
     */
    public void showTerminos(Terminos terminos) {
        try {
            TermsDialog terms = TermsDialog.newInstance(
                    terminos.getModulo(), terminos.getUrl(), terminos.getId()
            );
            terms.setTargetFragment(this, 1);
            terms.show(getParentFragmentManager(), "terminosDialog");
        } catch (Exception unused) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_inicio, viewGroup, false);
    }

    /**
     * Reads the activity field, so it needs the fragment to be attached.
     */
    @Override
    public Context getAppContext() {
        return this.activity.getApplication().getApplicationContext();
    }

    /**
     * Keeps only modules whose codigo appears in moduloCodes and sets one availability flag per
     * kept module. Because the codes are distinct, each module is added to modulos at most once.
     * For example, codes [3, 99, 2020] keep 3 and 2020, setting hasServiciosModule and
     * hasPagosEfectivoModule. Any failure shows the modules error toast.
     */
    @Override
    public void showPromotions(List promociones) {
        try {
            List<Modulo> modulos = new ArrayList<>();
            for (Modulo modulo : (List<Modulo>) promociones) {
                for (int codigo : moduloCodes) {
                    if (modulo.getCodigo() == codigo) {
                        modulos.add(modulo);
                    }
                }
            }
            // Narrows the caller's own list in place to the kept modules.
            promociones.retainAll(modulos);
            // Sorts in descending natural order, which needs Modulo to be Comparable, or the sort
            // throws ClassCastException.
            Collections.sort(promociones, Collections.reverseOrder());
            for (Modulo modulo : (List<Modulo>) promociones) {
                switch (modulo.getCodigo()) {
                    case 1:
                        hasTaeModule = true;
                        break;
                    case 2:
                        hasRiModule = true;
                        break;
                    case 3:
                        hasServiciosModule = true;
                        break;
                    case 6:
                        hasPrepagoModule = true;
                        break;
                    case 10:
                        hasPinModule = true;
                        break;
                    case 17:
                    case 2020:
                        hasPagosEfectivoModule = true;
                        break;
                    case 19:
                    case 2022:
                        hasSimModule = true;
                        break;
                    case 18:
                    case 2021:
                        hasEsimModule = true;
                        break;
                    case 15:
                    case 2018:
                        hasApuestasModule = true;
                        break;
                    case 20:
                    case 3023:
                        hasCobrosModule = true;
                        break;
                    case 21:
                    case 3022:
                        hasTravelModule = true;
                        break;
                }
                // modules gets the filtered list in input order, not the sorted one, and only when
                // at least one module is left after filtering.
                modules = modulos;
            }

        } catch (Exception e) {
            Toast.makeText(this.context, getString(R.string.error_modulos), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows an alert with the attention title and the given text as its message. Any failure, such
     * as a null context after detach, is silently dropped.
     */
    @Override
    public void showError(String titulo) {
        try {
            new MaterialAlertDialogBuilder((Context) Objects.requireNonNull(this.context))
                    .setTitle(getResources().getString(R.string.alert_atencion))
                    .setIcon(R.drawable.img_mtc_circulo_logo)
                    .setMessage(titulo)
                    .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
                    .show();
        } catch (Exception unused) {
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        super.onDetach();
        // Drops the references; onResume restores them if needed.
        this.context = null;
        this.activity = null;
    }

    /**
     * A successful response resets the retry count. When the presenter reports the balance as
     * visible, saldo and credito are parsed from their string form and formatted as es-MX
     * currency; otherwise the four balance views are set to GONE (8). A value that does not parse
     * as a double lands in the catch and shows the balance-data alert.
     */
    @Override
    public void showSaldo(SaldoResponse saldo) {
        try {
            retryCount = 0;
            if (presenter.isSaldoVisible()) {
                saldoText.setText(currencyFormat.format(Double.parseDouble(saldo.getSaldo().toString())));
                creditoText.setText(currencyFormat.format(Double.parseDouble(saldo.getCredito().toString())));
            } else {
                saldoLabel.setVisibility(8);
                saldoUserText.setVisibility(8);
                saldoText.setVisibility(8);
                creditoText.setVisibility(8);
            }
            // Stops the spinner started by loadData or by the refresh button.
            refreshButton.clearAnimation();
        } catch (Exception unused) {
            showError(getResources().getString(R.string.error_datos_saldo));
        }
    }

    /**
     * Called when the balance comes back empty; it reloads at most three times. For example, the
     * fourth empty response in a row stops the spinner and shows the toast. An
     * IllegalStateException, as getString throws when the fragment is detached, only stops the
     * spinner.
     */
    @Override
    public void showEmptyState() {
        try {
            if (retryCount < 3) {
                retryCount++;
                presenter.loadSaldo();
            } else {
                refreshButton.clearAnimation();
                Toast.makeText(this.context, getString(R.string.error_datos_saldo), Toast.LENGTH_SHORT).show();
            }
        } catch (IllegalStateException unused) {
            refreshButton.clearAnimation();
        } catch (Exception unused2) {
            refreshButton.clearAnimation();
            Toast.makeText(this.context, getString(R.string.error_datos_saldo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty list leaves the carousel unconfigured. Both listeners capture the list, so every
     * carousel position indexes into it.
     */
    @Override
    public void showCarousels(List list) {
        if (list.size() > 0) {
            try {
                carousel.setImageListener((position, imageView) -> bindCarouselImage(list, position, imageView));
                carousel.setPageCount(list.size());
                carousel.setImageClickListener(position -> onCarouselClicked(list, position));
            } catch (Exception unused) {
                Toast.makeText(this.context, getString(R.string.error_carousel), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        // Restores the references only if onDetach cleared them.
        if (context == null) {
            context = getContext();
            activity = (Activity) getContext();
        }
    }

    /**
     * When showModal is true, opens the data-update dialog with this fragment as target and
     * request code 1; when false, nothing happens.
     */
    @Override
    public void updateDrawsVisibility(boolean showModal) {
        if (showModal) {
            try {
                UpdateDataFragment newInstance = UpdateDataFragment.newInstance();
                newInstance.setTargetFragment(this, 1);
                newInstance.show(getParentFragmentManager(), "ActualizacionDatosDialog");
            } catch (Exception unused) {
                Toast.makeText(this.context, getString(R.string.error_actualizacion_datos_modal), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds all views and the refresh spinner, then highlights the home item in MainActivity's
     * bottom bar. The animation loads with the context stored in onAttach. A failure anywhere
     * shows one generic toast and leaves the later views unbound.
     */
    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            dotsLayout = view.findViewById(R.id.layoutDots);
            carousel = view.findViewById(R.id.carouselView);
            saldoText = view.findViewById(R.id.inicio_txtView_saldo);
            creditoText = view.findViewById(R.id.inicio_txtView_credito);
            saldoLabel = view.findViewById(R.id.inicio_txtView_saldo_label);
            saldoUserText = view.findViewById(R.id.inicio_saldo_user);
            refreshButton = view.findViewById(R.id.imgViewActualizaSaldo);
            prevButton = view.findViewById(R.id.imgViewPrevPager);
            nextButton = view.findViewById(R.id.imgViewNextPager);
            calculatorButton = view.findViewById(R.id.imgViewCalculadora);
            menuSlider = view.findViewById(R.id.pagerMenuSlider);
            this.refreshAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_refresh);
            this.refreshAnimation.setRepeatCount(-1);
            this.refreshButton.setOnClickListener(v -> onRefreshSaldoClicked(v));
            this.calculatorButton.setOnClickListener(v -> onCalculatorClicked(v));
            ((MainActivity) requireActivity()).selectBottomNavItem(R.id.bottom_toolbar_home);
        } catch (Exception unused) {
            Toast.makeText(getContext(), getString(R.string.error_generico), Toast.LENGTH_SHORT).show();
        }
    }
}
