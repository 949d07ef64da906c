package com.dorvivo.kegelcoach;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvivo.kegelcoach.Data.Reminder;

import java.util.ArrayList;

/**
 * Shows one row per reminder: its time, and the seven weekdays with the active ones highlighted.
 */
public class RemindersAdapter extends ArrayAdapter<Reminder> {
    public RemindersAdapter(Context context, ArrayList<Reminder> rems) {
        super(context, 0, rems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reminder rem = getItem(position);

        // Reuse a recycled row if one is offered; otherwise inflate a new one.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item, parent, false);
        }

        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView days = (TextView) convertView.findViewById(R.id.days);

        // Two-digit fields, e.g. Hour 7 and Mins 5 give "07:05 " followed by Merdian.
        time.setText(String.format("%02d:%02d %s", rem.Hour, rem.Mins, rem.Merdian));

        // The shortweekdays string must give at least seven names separated by single spaces, or
        // the indexing below throws.
        String[] weekdays = getContext().getString(R.string.shortweekdays).split(" ");
        // The padding spaces keep the highlighted background from touching the next label.
        Spannable span7 = new SpannableString(" "+ weekdays[0] + " ");
        Spannable span1 = new SpannableString(" "+ weekdays[1] + " ");
        Spannable span2 = new SpannableString(" "+ weekdays[2] + " ");
        Spannable span3 = new SpannableString(" "+ weekdays[3] + " ");
        Spannable span4 = new SpannableString(" "+ weekdays[4] + " ");
        Spannable span5 = new SpannableString(" "+ weekdays[5] + " ");
        Spannable span6 = new SpannableString(" "+ weekdays[6] + " ");
        // Days[i] styles the label shown at position i. Labels appear in the order weekdays[6],
        // weekdays[0], weekdays[1] … weekdays[5], so Days[0] styles weekdays[6] and Days[1] styles
        // weekdays[0].
        if(rem.Days[0]) {
            // An active day gets a dark background; an inactive day gets dimmed text instead.
            span6.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, span6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            span6.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, span6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[1]) {
            span7.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, span7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            span7.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, span7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[2]) {
            span1.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            span1.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[3]) {
            span2.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            span2.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[4]) {
            span3.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, span3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            span3.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, span3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[5]) {
            span4.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, span4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            span4.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, span4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(rem.Days[6]) {
            span5.setSpan(new BackgroundColorSpan(Color.DKGRAY), 0, span5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else{
            span5.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, span5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // setText clears the text left from a recycled row; the remaining labels are appended
        // after it.
        days.setText(span6);
        days.append(span7);
        days.append(span1);
        days.append(span2);
        days.append(span3);
        days.append(span4);
        days.append(span5);
        ImageButton delete = (ImageButton) convertView.findViewById(R.id.delete);
        // onClickDelete parses this tag as a long to find the reminder to delete.
        delete.setTag(rem.Id);
        return convertView;
    }
}
