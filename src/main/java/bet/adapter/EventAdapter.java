/*
 * Shows betting events as RecyclerView rows with two or three outcome columns: a selection name,
 * an American odds string and a payout button. The column count given at construction picks the
 * inflated layout and which views the holder looks up. Each Evento's line list must have at least
 * that many entries. After setMultiplier sets a positive stake, each bind turns European odds into
 * a rounded, discounted payout and formats it as es-MX currency. It stores the payout back on the
 * line through setAuxMonto and colors the largest payout green. Without a positive stake,
 * placeholder text is shown and stored amounts are reset to zero. Clicks on outcome buttons go to
 * the public listener with the adapter position.
 */
package bet.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.apuesta.Eve;
import mx.com.calvanex.mtcapp.data.model.apuesta.Evento;
import mx.com.calvanex.mtcapp.data.model.apuesta.Lin;

public class EventAdapter extends RecyclerView.Adapter {

    /**
     * Formats payouts using the es-MX locale's currency style.
     */
    private NumberFormat currencyFormat;
    /**
     * Raw list of Evento objects, kept by reference. Changes made by the caller show after a
     * notify call.
     */
    private List events;
    /**
     * Percentage of the profit (payout minus stake) that is deducted. For example, 10 removes a
     * tenth of the profit.
     */
    private float discountPercent;
    /**
     * Either 3, which binds three outcome columns, or another value, which binds two.
     * onCreateViewHolder inflates the two-column layout for 2 and the three-column layout for 3.
     */
    private int columns;
    /**
     * Stake used to scale the odds. Payouts are shown only when multiplierSet is true and this is
     * above zero.
     */
    private float multiplier = 0.0f;
    private boolean multiplierSet = false;
    /**
     * Set from the parent in onCreateViewHolder and then used for resources while binding, so a
     * holder must be created before any bind.
     */
    private Context context;

    /**
     * Receives outcome-button clicks. onClick calls it without a null check, so it must be
     * assigned before the user can tap.
     */
    public OnEventClickListener listener;

    public EventAdapter(List events, int columns, float discountPercent) {
        this.events = events;
        this.columns = columns;
        this.discountPercent = discountPercent;
        this.currencyFormat = NumberFormat.getCurrencyInstance(new Locale("es", "MX"));
    }

    /**
     * Marks the stake as set and redraws every row, so payouts and highlights are recomputed from
     * the new value. A zero or negative value still shows placeholders.
     */
    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
        multiplierSet = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public Eve getEvent(int position) {
        // Unchecked cast: every list entry must be an Evento.
        return ((Evento)events.get(position)).getEve();
    }

    public Lin getLine(int position, int column) {
        // column is a 0-based index into the event's line list.
        return (Lin) ((Evento)events.get(position)).getLin().get(column);
    }

    // Payout for the given odds at the current stake, minus the configured percentage of the profit, rounded.
    public float applyDiscount(String value) {
        float result = 0.0f;

        try {
            // A null or non-numeric odds string throws inside the try and the method returns 0.
            float aux = Float.parseFloat(value);
            aux *= multiplier;
            // Payout is odds times stake; discountPercent of the profit above the stake is then
            // removed. For example, odds "2.5", stake 100 and 10% give aux 250, profit 150,
            // deduction 15, result 235.
            result = aux - ((aux - multiplier) * (discountPercent / 100));

            // Math.round returns a whole number, so payouts are whole currency units.
            result = Math.round(result);
        } catch (Exception exc) {
            result = 0.0f;
        }

        return result;
    }

    /**
     * Inner, not static, so onClick can reach the adapter's listener.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView eventName;
        public TextView eventDate;

        public TextView dayText;
        public TextView monthText;

        public TextView desc1;
        public TextView desc2;
        public TextView desc3;

        public TextView opt1;
        public TextView opt2;
        public TextView opt3;

        public TextView momio1;
        public TextView momio2;
        public TextView momio3;

        public ColorStateList defaultOptColors;

        /**
         * The default branch handles every column count except 3 and leaves desc3, opt3 and momio3
         * null. Only the three-column branch of bindEvent reads them.
         */
        public EventViewHolder(View view, int columns) {
            super(view);

            this.eventName = (TextView) view.findViewById(R.id.apt_row_evento);
            this.eventDate = (TextView) view.findViewById(R.id.apt_row_fecha);

            this.dayText = (TextView) view.findViewById(R.id.apt_row_bookmark_dia);
            this.monthText = (TextView) view.findViewById(R.id.apt_row_bookmark_mes);

            switch (columns) {
                default: {
                    this.desc1 = (TextView) view.findViewById(R.id.apt_row_desc_1);
                    this.desc2 = (TextView) view.findViewById(R.id.apt_row_desc_2);

                    this.opt1 = (TextView) view.findViewById(R.id.apt_row_opt_1);
                    this.opt2 = (TextView) view.findViewById(R.id.apt_row_opt_2);

                    this.opt1.setOnClickListener(this);
                    this.opt2.setOnClickListener(this);

                    this.momio1 = (TextView) view.findViewById(R.id.apt_row_momio_1);
                    this.momio2 = (TextView) view.findViewById(R.id.apt_row_momio_2);

                    break;
                }

                case 3: {
                    this.desc1 = (TextView) view.findViewById(R.id.apt_row_desc_1);
                    this.desc2 = (TextView) view.findViewById(R.id.apt_row_desc_2);
                    this.desc3 = (TextView) view.findViewById(R.id.apt_row_desc_3);

                    this.opt1 = (TextView) view.findViewById(R.id.apt_row_opt_1);
                    this.opt2 = (TextView) view.findViewById(R.id.apt_row_opt_2);
                    this.opt3 = (TextView) view.findViewById(R.id.apt_row_opt_3);

                    this.opt1.setOnClickListener(this);
                    this.opt2.setOnClickListener(this);
                    this.opt3.setOnClickListener(this);

                    this.momio1 = (TextView) view.findViewById(R.id.apt_row_momio_1);
                    this.momio2 = (TextView) view.findViewById(R.id.apt_row_momio_2);
                    this.momio3 = (TextView) view.findViewById(R.id.apt_row_momio_3);

                    break;
                }
            }

            // Saves the original text colors so each bind can undo a green highlight left on a
            // recycled holder.
            this.defaultOptColors = this.opt1.getTextColors();
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the item has been
            // removed but layout has not yet run.
            listener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Fills one row: name, time, day and month from the event, then either two or three outcome
     * columns. The shown payout amounts are written back into the Lin objects so other code can
     * read the value for each outcome.
     */
    public void bindEvent(EventViewHolder holder, int position) {
        Evento evento = (Evento)events.get(position);

        TextView eventName = holder.eventName;
        TextView eventDate = holder.eventDate;

        TextView dayText = holder.dayText;
        TextView monthText = holder.monthText;

        eventName.setText(evento.getEve().getNombreEvento());

        try {
            Calendar cal = Calendar.getInstance();
            // Event times must be "yyyy-MM-dd HH:mm:ss" and are shown as 12-hour time with an
            // am/pm marker. The day number and month abbreviation fill the date badge.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "MX"));
            DateFormat sdf = new SimpleDateFormat("hh:mm a", new Locale("es", "MX"));
            Date date = dateFormat.parse(evento.getEve().getFechaHora());
            cal.setTime((Date) date);
            eventDate.setText(sdf.format(cal.getTime()));
            dayText.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
            // Calendar.MONTH is 0-based, matching monthAbbr's cases.
            monthText.setText(monthAbbr(cal.get(Calendar.MONTH)));
        } catch (ParseException e) {
            // If parsing fails, the raw string is shown instead of a formatted time.
            eventDate.setText(evento.getEve().getFechaHora());
        }

        if (columns == 3) {
            TextView desc1 = holder.desc1;
            TextView desc2 = holder.desc2;
            TextView desc3 = holder.desc3;

            desc1.setText((CharSequence) (((Lin) evento.getLin().get(0)).getSeleccionNombre()));
            desc2.setText((CharSequence) (((Lin) evento.getLin().get(1)).getSeleccionNombre()));
            desc3.setText((CharSequence) (((Lin) evento.getLin().get(2)).getSeleccionNombre()));

            float opt1v = 0.0f;
            float opt2v = 0.0f;
            float opt3v = 0.0f;

            TextView opt1 = holder.opt1;
            TextView opt2 = holder.opt2;
            TextView opt3 = holder.opt3;

            // Payouts appear only after setMultiplier has set a positive stake. Otherwise the else
            // branch shows placeholders.
            if (multiplierSet && multiplier > 0) {
                opt1v = this.applyDiscount(((Lin) evento.getLin().get(0)).getEuropean());
                opt2v = this.applyDiscount(((Lin) evento.getLin().get(1)).getEuropean());
                opt3v = this.applyDiscount(((Lin) evento.getLin().get(2)).getEuropean());

                opt1.setText(currencyFormat.format(opt1v));
                opt2.setText(currencyFormat.format(opt2v));
                opt3.setText(currencyFormat.format(opt3v));

                opt1.setBackground(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.shape_round_square_gold, null));
                opt2.setBackground(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.shape_round_square_gold, null));
                opt3.setBackground(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.shape_round_square_gold, null));

                ((Lin) evento.getLin().get(0)).setAuxMonto(opt1v);
                ((Lin) evento.getLin().get(1)).setAuxMonto(opt2v);
                ((Lin) evento.getLin().get(2)).setAuxMonto(opt3v);

                // Colors are reset before the highlight, because a recycled view may still be
                // green from an earlier row.
                opt1.setTextColor(holder.defaultOptColors);
                opt2.setTextColor(holder.defaultOptColors);
                opt3.setTextColor(holder.defaultOptColors);
                // Greens the button with the largest payout, with ties going to the later button.
                // For example, 235, 300 and 300 give 3.
                switch(rankThree(opt1v, opt2v, opt3v)) {
                    case 1: {
                        opt1.setTextColor(this.context.getResources().getColor(R.color.favorite_pure_green));
                        break;
                    }

                    case 2: {
                        opt2.setTextColor(this.context.getResources().getColor(R.color.favorite_pure_green));
                        break;
                    }

                    case 3: {
                        opt3.setTextColor(this.context.getResources().getColor(R.color.favorite_pure_green));
                        break;
                    }

                    default: {

                    }
                }
            } else {
                // Placeholder text replaces the amounts, and each line's stored amount is zeroed
                // so no outdated payout remains.
                opt1.setText(this.context.getResources().getString(R.string.mtc_toolbar_saldo_dummy));
                opt2.setText(this.context.getResources().getString(R.string.mtc_toolbar_saldo_dummy));
                opt3.setText(this.context.getResources().getString(R.string.mtc_toolbar_saldo_dummy));

                ((Lin) evento.getLin().get(0)).setAuxMonto(0);
                ((Lin) evento.getLin().get(1)).setAuxMonto(0);
                ((Lin) evento.getLin().get(2)).setAuxMonto(0);
            }

            TextView momio1 = holder.momio1;
            TextView momio2 = holder.momio2;
            TextView momio3 = holder.momio3;

            // American odds are shown exactly as stored on each line.
            momio1.setText((CharSequence) (((Lin) evento.getLin().get(0)).getCuotaAmericana()));
            momio2.setText((CharSequence) (((Lin) evento.getLin().get(1)).getCuotaAmericana()));
            momio3.setText((CharSequence) (((Lin) evento.getLin().get(2)).getCuotaAmericana()));


        } else {
            TextView desc1 = holder.desc1;
            TextView desc2 = holder.desc2;

            desc1.setText(((Lin) evento.getLin().get(0)).getSeleccionNombre());
            desc2.setText(((Lin) evento.getLin().get(1)).getSeleccionNombre());

            float opt1v = 0.0f;
            float opt2v = 0.0f;

            TextView opt1 = holder.opt1;
            TextView opt2 = holder.opt2;

            if (multiplierSet && multiplier > 0) {
                opt1v = this.applyDiscount(((Lin) evento.getLin().get(0)).getEuropean());
                opt2v = this.applyDiscount(((Lin) evento.getLin().get(1)).getEuropean());

                // Formatted payouts are shown, and the same values are then saved on the lines for
                // later use.
                opt1.setText(currencyFormat.format(opt1v));
                opt2.setText(currencyFormat.format(opt2v));

                ((Lin) evento.getLin().get(0)).setAuxMonto(opt1v);
                ((Lin) evento.getLin().get(1)).setAuxMonto(opt2v);

                opt1.setText(currencyFormat.format(this.applyDiscount(((Lin) evento.getLin().get(0)).getEuropean())));
                opt2.setText(currencyFormat.format(this.applyDiscount(((Lin) evento.getLin().get(1)).getEuropean())));

                opt1.setBackground(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.shape_round_square_gold, null));
                opt2.setBackground(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.shape_round_square_gold, null));

                opt1.setTextColor(holder.defaultOptColors);
                opt2.setTextColor(holder.defaultOptColors);
                // rankTwo gives ties to the second button. For example, 180 and 180 give 2.
                switch(rankTwo(opt1v, opt2v)) {
                    case 1: {
                        opt1.setTextColor(this.context.getResources().getColor(R.color.favorite_pure_green));
                        break;
                    }

                    case 2: {
                        opt2.setTextColor(this.context.getResources().getColor(R.color.favorite_pure_green));
                        break;
                    }

                    default: {}
                }
            } else {
                opt1.setText(this.context.getResources().getString(R.string.mtc_toolbar_saldo_dummy));
                opt2.setText(this.context.getResources().getString(R.string.mtc_toolbar_saldo_dummy));

                ((Lin) evento.getLin().get(0)).setAuxMonto(0);
                ((Lin) evento.getLin().get(1)).setAuxMonto(0);
            }

            TextView momio1 = holder.momio1;
            TextView momio2 = holder.momio2;

            momio1.setText((CharSequence) (((Lin) evento.getLin().get(0)).getCuotaAmericana()));
            momio2.setText((CharSequence) (((Lin) evento.getLin().get(1)).getCuotaAmericana()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever returns EventViewHolder.
        bindEvent((EventViewHolder) viewHolder, position);
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EventViewHolder viewHolder = null;
        Context context = parent.getContext();
        // This is where the adapter gets the context that bindEvent uses for drawables, colors and
        // strings.
        this.context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;

        // Only 2 and 3 choose a layout. The holder then looks up views by the same column count.
        switch (columns) {
            case 2: {
                view = inflater.inflate(R.layout.adapter_apuesta_row_2, parent, false);
                break;
            }

            case 3: {
                view = inflater.inflate(R.layout.adapter_apuesta_row_3, parent, false);
                break;
            }
        }

        viewHolder = new EventViewHolder(view, columns);

        return viewHolder;
    }

    /**
     * Maps a 0-based Calendar month to a three-letter Spanish abbreviation. Values outside 0 to 11
     * give an empty string.
     */
    private String monthAbbr(int month) {
        String abbr = "";

        switch (month) {
            case 0: {
                abbr = "Ene";
                break;
            }

            case 1: {
                abbr = "Feb";
                break;
            }

            case 2: {
                abbr = "Mar";
                break;
            }

            case 3: {
                abbr = "Abr";
                break;
            }

            case 4: {
                abbr = "May";
                break;
            }

            case 5: {
                abbr = "Jun";
                break;
            }

            case 6: {
                abbr = "Jul";
                break;
            }

            case 7: {
                abbr = "Ago";
                break;
            }

            case 8: {
                abbr = "Sep";
                break;
            }

            case 9: {
                abbr = "Oct";
                break;
            }

            case 10: {
                abbr = "Nov";
                break;
            }

            case 11: {
                abbr = "Dic";
                break;
            }
        }

        return abbr;
    }

    // Returns the 1-based index of the largest value; ties go to the later one.
    private int rankTwo(float value1, float value2) {
        int result = 0;
        // For example, 235 and 300: the test 235 > 300 fails, so the result is 2.
        if (value1 > value2) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    // Returns the 1-based index of the largest value; ties go to the later one.
    private int rankThree(float value1, float value2, float value3) {
        int result = 0;

        // Compares the first value with the second, then the winner with the third. For example,
        // 300, 235 and 280: 300 > 235 and 300 > 280, so the result is 1.
        if (value1 > value2) {
            if (value1 > value3) {
                result = 1;
            } else {
                result = 3;
            }
        } else {
            if (value2 > value3) {
                result = 2;
            } else {
                result = 3;
            }
        }

        return result;
    }

    /**
     * Implemented by the screen hosting the list. It gets the clicked button view and the row's
     * adapter position.
     */
    public interface OnEventClickListener {
        public void onItemClick (View view, int position);
    }
}
