/*
 * Shows feedback questions as a sticky-header list and collects the answers. Row i takes its data
 * from matching positions of the parallel static lists in Y_SystemInfo: v_arr_fdgrpnm,
 * v_arr_fdqno, v_arr_fdquestion, v_arr_fdqid, option_id_list and option_name_list. Rows are
 * grouped by group name through indexer, which also drives the section methods. A radio click or
 * typing in a comment field records an answer in map under the question id. The constructor hooks
 * Y_SystemInfo.btn_1: on submit it copies map into the shared saved-answer lists and sends them
 * only when every question has an answer. It then parses the reply and returns to I0_FeedbackList
 * on success. Because the constructor builds the indexer, those lists must be filled before the
 * adapter is created.
 */
package quavadex.listViewAdapter;

import quavadex.ProgramFiles.I0_FeedbackList;
import quavadex.ProgramFiles.R;
import quavadex.ProgramFiles.Y_Save_OLT_OMR_FDBK;
import quavadex.ProgramFiles.Y_SystemInfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter for feedback questions grouped under sticky headers taken from v_arr_fdgrpnm. Each row shows
 * either radio options or a free-text field. Answers are collected in map, keyed by question id.
 */
public class Feedback_StickyListView  extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {


    /**
     * Group name to the first row index that carries it. A LinkedHashMap keeps the order in which
     * groups first appear, which becomes the section order.
     */
    private HashMap<String, Integer> indexer;


    /**
     * The key is the question id from v_arr_fdqid, parsed as an int. The value is the chosen option's
     * full tag string, or the typed text.
     */
    Map<Integer,String>map                          = new HashMap<>();
    /**
     * Gets every comment field that getView creates, one per bind of a row without options. The
     * submit loop walks all of them.
     */
    List<EditText> allEds                           = new ArrayList<EditText>();
    boolean is_editable                             = false;
    /**
     * Holds the question id of the last focused comment field. The watcher writes only while
     * is_editable is true.
     */
    int editingQuestionId                           = 0;
    /**
     * Distinct group names in first-seen order. The section index here is the position in this
     * list.
     */
    ArrayList<String>arr_grpheader_array;
    protected LayoutInflater inflater               = null;

    /**
     * Needs Y_SystemInfo.context, btn_1 and the feedback lists to be ready. It sets btn_1's click
     * listener, replacing any earlier one, so the most recently created adapter handles submit.
     */
    public Feedback_StickyListView() {
        this.inflater                                = (LayoutInflater) Y_SystemInfo.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Y_SystemInfo.btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i=0;i<allEds.size();i++) {
                    // Non-empty text is stored under the field id, which equals its question id.
                    // An empty field is flagged and its answer dropped from map, so the question
                    // counts as unanswered.
                    if(allEds.get(i).getText().toString().length()>0)
                    {
                        map.put(allEds.get(i).getId(), "" + allEds.get(i).getText().toString());
                    }
                    else
                    {
                        allEds.get(i).setError("Field cannot be empty");
                        map.remove(allEds.get(i).getId());
                    }
                }
                // The four shared lists are cleared before refilling. Only arr_saved_qid and
                // arr_saved_ans are refilled here.
                Y_SystemInfo.arr_saved_qid.clear();
                Y_SystemInfo.arr_saved_ans.clear();
                Y_SystemInfo.arr_test_id.clear();
                Y_SystemInfo.ans_txt.clear();
                // Walks map's keys, which come in HashMap order rather than question order. The
                // two saved lists stay paired index by index, id with answer.
                Iterator<Integer> it = map.keySet().iterator();

                while (it.hasNext()) {
                    try
                    {
                        Integer key = it.next();

                        Y_SystemInfo.arr_saved_qid.add("" + key);
                        Y_SystemInfo.arr_saved_ans.add("" + map.get(key));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Completeness check: one answer per question. For example, 5 questions with 4
                // entries in map opens the dialog instead of sending.
                if (Y_SystemInfo.v_arr_fdquestion.size() == Y_SystemInfo.arr_saved_qid.size()) {

                    if (Y_SystemInfo.check_internet_connectivity.isNetworkAvailable(Y_SystemInfo.context)) {

                        // These shared fields are set before the save call so it runs as a
                        // feedback upload for the current feedback id.
                        Y_SystemInfo.v_test_type = "FEEDBACK";
                        Y_SystemInfo.v_test_id   = Y_SystemInfo.v_feedback_id;

                        // The raw reply is kept in the shared v_response_str and parsed just
                        // below.
                        Y_SystemInfo.v_response_str= new Y_Save_OLT_OMR_FDBK().call_api();

                        try {
                            JSONObject json_err_msg         =new JSONObject(Y_SystemInfo.v_response_str);
                            // The reply must be an object whose "UploadAns2057" array has at least
                            // one element carrying MSG, RESULT and LOGERR. A parse failure shows
                            // the no-fresh-data toast.
                            JSONObject error_message_json   =json_err_msg.getJSONArray("UploadAns2057").getJSONObject(0);

                            // MSG "true" (ignoring case) means success: the RESULT text is shown
                            // and the feedback list is reopened. Otherwise RESULT is shown and
                            // LOGERR is stored in v_log_err unless it is itself "true".
                            if(error_message_json.getString("MSG").equalsIgnoreCase("true"))
                            {
                                Toast.makeText(Y_SystemInfo.context,""+error_message_json.getString("RESULT"),Toast.LENGTH_LONG).show();
                                go_back();
                            }
                            else
                            {
                                Toast.makeText(Y_SystemInfo.context, "" + error_message_json.getString("RESULT"), Toast.LENGTH_LONG).show();
                                if(!error_message_json.getString("LOGERR").equalsIgnoreCase("true")){ Y_SystemInfo.v_log_err = error_message_json.getString("LOGERR");}
                            }
                        }
                        catch (Exception e)
                        {
                            Y_SystemInfo.constant_data_file.no_fresh_toast(Y_SystemInfo.context);
                            e.printStackTrace();
                        }

                    } else {

                        Y_SystemInfo.constant_data_file.no_network(Y_SystemInfo.context);
                    }

                } else {

                    // The dialog offers only a cancel button that does nothing, so the user stays
                    // on the form to finish answering.
                    new AlertDialog.Builder(Y_SystemInfo.context)
                            .setTitle("Submit")
                            .setMessage("Feedback cannot be submit. Please select all question before submit feedback.")
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }

            }

        });

        // Runs last, after btn_1 is wired, and reads v_arr_fdgrpnm as it is at construction time.
        initIndexer();

    }
    private void initIndexer() {

        // Maps each distinct group name to the first row index where it appears. The section list
        // takes the order in which the groups first appear.
        indexer = new LinkedHashMap<String, Integer>();
        // Example: groups [A, A, B, B, B, C] give A→0, B→2, C→5 and sections [A, B, C]. The null
        // check keeps only the first index for each group.
        for (int i = 0; i < Y_SystemInfo.v_arr_fdgrpnm.size(); i++)
        {
            if (indexer.get(""+Y_SystemInfo.v_arr_fdgrpnm.get(i)) == null)
            {indexer.put(""+Y_SystemInfo.v_arr_fdgrpnm.get(i), i);}
        }

        Set<String> sectionLetters = indexer.keySet();

        arr_grpheader_array = new ArrayList<String>(sectionLetters);

    }

    /**
     * Holder for a sticky header view, cached in its tag.
     */
    public static class DividerViewHolder {
        TextView groupName;
    }

    @Override
    public View getHeaderView(int position, View contentView, ViewGroup parentView) {

        DividerViewHolder holder;

        if (contentView == null) {
            holder      = new DividerViewHolder();
            contentView =  inflater.inflate(R.layout.stickylistview_header, parentView, false);
            holder.groupName = (TextView) contentView.findViewById(R.id.list_view_header);
            contentView.setTag(holder);
        } else {
            holder = (DividerViewHolder) contentView.getTag();
        }

        // The header shows the group name of the row at this position. Rows of one group share a
        // header id, so they share this text.
        holder.groupName.setText(Y_SystemInfo.v_arr_fdgrpnm.get(position));


        return contentView;
    }

    @Override
    public long getHeaderId(int position) {

        // The header id is the first row of the row's group, so each group has its own header.
        return (long) indexer.get(Y_SystemInfo.v_arr_fdgrpnm.get(position));
    }

    /**
     * Returns the first row of the section. An out-of-range section throws inside the try and
     * falls back to row 0.
     */
    @Override
    public int getPositionForSection(int section) {
        try {
            return indexer.get(arr_grpheader_array.get(section));
        }catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }

    }

    @Override
    public int getSectionForPosition(int position) {

        // Returns the section before the first one that starts after the position. With starts 0,
        // 2, 5: position 3 gives 1 (B), position 0 gives 0, and position 6 skips the loop and
        // gives the last section, 2.
        for (int i = 0; i < arr_grpheader_array.size(); i++) {
            if (position < indexer.get(arr_grpheader_array.get(i))) {
                return i - 1;
            }
        }

        return arr_grpheader_array.size() - 1;
    }

    @Override
    public Object[] getSections() {

        return arr_grpheader_array.toArray();
    }



    private class ViewHolder {

        TextView titleTextView;
        EditText editTxt;
        LinearLayout linearLayout;

    }

    /**
     * The row count comes from the group-name list, so every other parallel list must be at least
     * this long or getView will fail.
     */
    @Override
    public int getCount() {

        return Y_SystemInfo.v_arr_fdgrpnm.size();
    }

    @Override
    public Object getItem(int position) {

        return Y_SystemInfo.v_arr_fdgrpnm.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * One watcher is shared by all comment fields. It writes the current text under
     * editingQuestionId, which follows whichever field last gained focus.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if(is_editable)
            {
                map.put(editingQuestionId,""+s.toString());
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) Y_SystemInfo.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView             = inflater.inflate(R.layout.i0_feedback_stickylistview, parent, false);

            holder                  = new ViewHolder();
            holder.linearLayout     = (LinearLayout) convertView.findViewById(R.id.feed_layout);

            holder.editTxt          = new EditText(Y_SystemInfo.context);
            holder.editTxt.setHintTextColor(Y_SystemInfo.context.getResources().getColor(R.color.SYS_TXTHINT));

            holder.titleTextView    = new TextView(Y_SystemInfo.context);
            holder.titleTextView.setTypeface(null, Typeface.BOLD);
            holder.titleTextView.setPadding(10, 10, 5, 15);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }


        // Row contents are rebuilt on each bind. Only the title view is reused, so old option
        // groups and fields are removed first.
        holder.linearLayout.removeAllViews();
        holder.titleTextView.setText(Y_SystemInfo.v_arr_fdqno.get(position) + ". " + Y_SystemInfo.v_arr_fdquestion.get(position));
        holder.linearLayout.addView(holder.titleTextView);

        // Rebuild the row: one RadioButton per option of the question, or a comment field when it has no options

        RadioGroup radioGroup = new RadioGroup(Y_SystemInfo.context);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        // The tag holds the question id as a string. It is parsed to an int wherever map is read
        // or written.
        radioGroup.setTag(Y_SystemInfo.v_arr_fdqid.get(position));
        // The group id is the question number plus 1900, so v_arr_fdqno must hold integers.
        radioGroup.setId(Integer.parseInt(Y_SystemInfo.v_arr_fdqno.get(position)) + 1900);

        float scale                     = Y_SystemInfo.context.getResources().getDisplayMetrics().density;
        RadioGroup.LayoutParams params  = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,RadioGroup.LayoutParams.WRAP_CONTENT);

        // The negative top margin tightens spacing and is applied only to options after the first.
        params.setMargins(0, -5, 0, 0);

        // An empty option list marks a free-text question, which gets a comment field instead of
        // radio buttons.
        List<String> option_id_list=Y_SystemInfo.option_id_list.get(position);
        List<String> option_name_list=Y_SystemInfo.option_name_list.get(position);


        if (option_id_list.size() > 0)
        {
            for (int i=0;i<option_id_list.size();i++) {

                RadioButton rb = new RadioButton(Y_SystemInfo.context);
                rb.setText(option_name_list.get(i));
                rb.setTextColor(Color.parseColor("#000000"));
                // The button id is the part of the option string before the first ';', which must
                // parse as an int. The tag keeps the full string, and that full string is what map
                // stores.
                rb.setId(Integer.parseInt(option_id_list.get(i).split(";")[0]));
                rb.setTag(option_id_list.get(i));
                rb.setOnClickListener(radio_click(rb,radioGroup));

                if (i > 0) {
                    rb.setLayoutParams(params);
                }

                // Restores the checked state from map. If this question has no entry, map.get
                // returns null and the resulting exception is caught, so the button stays
                // unchecked.
                try {
                    if (map.size() > 0) {
                        if (map.get(Integer.parseInt(radioGroup.getTag().toString())).equalsIgnoreCase("" + option_id_list.get(i))) {
                            rb.setChecked(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                radioGroup.addView(rb);
            }

        }
        else
        {
            LinearLayout.LayoutParams params_ed=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_ed.setMargins(10,0,10,5);

            // A new field is made on every bind and appended to allEds. Earlier fields for the
            // same question remain in that list.
            final EditText comment_edit=new EditText(Y_SystemInfo.context);

            allEds.add(comment_edit);

            comment_edit.setHint("Please write here..."  );
            comment_edit.setHintTextColor(Color.GRAY);
            // Both the id and the tag are the question id. The submit loop uses getId as the map
            // key.
            comment_edit.setId(Integer.parseInt(radioGroup.getTag().toString()));
            comment_edit.setTag(Integer.parseInt(radioGroup.getTag().toString()));
            comment_edit.setTextColor(Color.parseColor("#000000"));
            comment_edit.setLayoutParams(params_ed);
            // Tapping the field clears the "Field cannot be empty" error set by submit.
            comment_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    comment_edit.setError(null);
                }
            });

            comment_edit.getBackground().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP);
            comment_edit.removeTextChangedListener(watcher);
            // Turning editing off before the watcher is attached means the setText below only
            // restores text and does not write to map. Focus turns editing back on.
            is_editable = false;
            comment_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                      public void onFocusChange(View v, boolean hasFocus) {
                                                          if (hasFocus) {
                                                              is_editable = true;
                                                              editingQuestionId = comment_edit.getId();
                                                          }
                                                      }
                                                  }
            );
            comment_edit.addTextChangedListener(watcher);
            try {
                if (map.size() > 0) {
                    Log.d("aaaa", map.get(Integer.parseInt(radioGroup.getTag().toString())) + "   " + map.get(Integer.parseInt(radioGroup.getTag().toString())));


                    if (Integer.parseInt(radioGroup.getTag().toString()) ==Integer.parseInt(Y_SystemInfo.v_arr_fdqid.get(position))) {

                        // Puts back text stored earlier for this question, since the field is
                        // newly created on each bind.
                        comment_edit.setText(map.get(Integer.parseInt(radioGroup.getTag().toString())));

                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            radioGroup.addView(comment_edit);
        }
        holder.linearLayout.addView(radioGroup);

        // Re-stores the holder so a view inflated above and a recycled one end in the same state.
        convertView.setTag(holder);
        return convertView;
    }


    /**
     * Builds a click listener for one option. The answer is stored only when the button is checked
     * after the click. The key is the question id from the group tag, and the value is the full
     * option tag, replacing any earlier choice.
     */
    View.OnClickListener radio_click(final RadioButton radioButton, final RadioGroup radioGroup) {

        return new View.OnClickListener() {

            public void onClick(final View v) {
                if (radioButton.isChecked()) {
                    map.put(Integer.parseInt(radioGroup.getTag().toString()), "" + radioButton.getTag().toString());
                }

            }
        };
    }
    /**
     * Opens the feedback list screen through the shared context. Any exception from starting it is
     * printed and otherwise ignored.
     */
    void go_back()
    {
        try {

            Intent go_back              = new Intent(Y_SystemInfo.context, I0_FeedbackList.class);

            Y_SystemInfo.context.startActivity(go_back);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
