/*
 * Lists the user's saved email services from CustomEmailDatabase and lets the user open, add, edit
 * or delete them. The list is rebuilt from the database after each change, and a help panel shows
 * while it is empty. Tapping an entry opens it in CustomEmailOpen. A long press records that
 * entry's id, title and address in static fields and offers delete or edit. The add and edit
 * dialogs also pass input through those static fields, so a long press or the add dialog must fill
 * them before showEditDialog or saveNewEmail reads them.
 */
package com.email.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CustomEmails extends Activity implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    CustomEmailDatabase emailStore;
    ListView listView;
    LinearLayout helpLayout;
    TextView helpText;
    BaseAdapter listAdapter;
    LayoutInflater inflater;
    /**
     * Static selection state, set by onItemLongClick and read by the dialogs. deleteId and editId
     * are always set to the same row id.
     */
    public static String deleteId;
    public static String editId;
    /**
     * Title and address for the next save or edit. Starting them as empty strings lets the equals
     * calls in saveNewEmail work before any entry is chosen.
     */
    public static String selectedUrl = "";
    public static String selectedTitle = "";
    /**
     * Converts density-independent pixels using the system display density and truncates the
     * result. At density 2.0, 130 dp gives 260 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Each row is read through the keys "id", "title" and "url". refreshEmailList replaces the
     * whole list.
     */
    ArrayList<ContentValues> emails = new ArrayList<ContentValues>();

    public void anaSayfa(View v){
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Prefills the dialog with selectedTitle and selectedUrl and updates the row named by editId,
     * so it relies on a prior long press to have set all three.
     */
    public void showEditDialog(){
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText titleInput = new EditText(this);
        titleInput.setText(selectedTitle);
        final EditText urlInput = new EditText(this);
        urlInput.setText(selectedUrl);
        layout.addView(titleInput);
        layout.addView(urlInput);
        new AlertDialog.Builder(this).
                setTitle(getString(R.string.update_your_email)).
                setView(layout).
                setCancelable(true).
                setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed values replace the row's title and address, and the list
                        // reloads so the new title shows.
                        emailStore.updateEmail(editId,titleInput.getText().toString(),urlInput.getText().toString());
                        refreshEmailList();

                    }
                }).
                setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    public void saveNewEmail(){
        // Both fields must be non-empty. Otherwise only a warning toast appears 130 dp above the
        // bottom, and nothing is stored.
        if(selectedTitle.equals("") || selectedUrl.equals("")){
            Toast toast = Toast.makeText(this, getString(R.string.type_in_all_areas), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(130));
            toast.show();
        }
        else{
            emailStore.insertEmail(selectedTitle,selectedUrl);
            Toast toast = Toast.makeText(this, getString(R.string.new_custom_email), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(130));
            toast.show();
            refreshEmailList();
        }
    }

    /**
     * Reloads the list from the database and installs a new adapter each time instead of notifying
     * the old one. Rows show only the title.
     */
    void refreshEmailList(){
        emails = emailStore.getEmails();
        listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return emails.size();
            }

            // Clicks look rows up by position in emails, so the adapter's item and id values are
            // not used.
            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // Recycled row views are reused, and a new one is inflated only when none is
                // passed in.
                if(view == null) {
                    view = inflater.inflate(R.layout.custom_email_layout, null);
                }
                ((TextView) view.findViewById(R.id.tvEmailTitle)).setText(emails.get(i).getAsString("title"));
                return view;
            }
        };
        listView.setAdapter(listAdapter);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_emails);
        listView = findViewById(R.id.lvEmails);
        helpText = findViewById(R.id.addEmailHelpText);
        helpLayout = findViewById(R.id.listViewEmailHelp);
        helpText.setText(getString(R.string.launch));
        inflater = LayoutInflater.from(this);
        emailStore = new CustomEmailDatabase(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }

        // The help panel's visibility is set once here after the first load. Later changes adjust
        // it in the dialog handlers.
        refreshEmailList();
        if(emails.isEmpty()){
            helpLayout.setVisibility(View.VISIBLE);
        }
        else{
            helpLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        String title = emails.get(i).getAsString("title");
        String url = emails.get(i).getAsString("url");
        Intent intent = new Intent(this,CustomEmailOpen.class);

        intent.putExtra("baslik",title);
        intent.putExtra("url",url);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        deleteId =  emails.get(i).getAsString("id");
        editId =  emails.get(i).getAsString("id");
        selectedTitle = emails.get(i).getAsString("title");
        selectedUrl = emails.get(i).getAsString("url");
        new AlertDialog.Builder(this).
                setTitle(getString(R.string.choose_your_action)).
                setCancelable(true).
                setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the row recorded at the long press, then reloads the list.
                        emailStore.deleteEmail(deleteId);
                        refreshEmailList();
                        // The panel is shown only if the list became empty; this handler never
                        // hides it.
                        if(emails.isEmpty()){
                            helpLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }).
                setNeutralButton(getString(R.string.edit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showEditDialog();
                    }
                }).
                setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
        return true;
    }

    /**
     * Builds a help dialog from a heading and three text lines. The dialog only closes and changes
     * nothing.
     */
    public void yardimaGit(View view){
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(25);
        title.setText(getString(R.string.add_new_email));
        TextView helpLine1 = new TextView(this);
        helpLine1.setText(getString(R.string.launch1));
        TextView helpLine2 = new TextView(this);
        helpLine2.setText(getString(R.string.launch2));
        TextView helpLine3 = new TextView(this);
        helpLine3.setText(getString(R.string.launch3));
        layout.addView(title);
        layout.addView(helpLine1);
        layout.addView(helpLine2);
        layout.addView(helpLine3);
        new AlertDialog.Builder(this).
                setView(layout).
                setCancelable(true).
                setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                }).show();
    }

    /**
     * Collects a new entry's title and address and saves them through the static fields.
     */
    public void yeniEkle(View v){
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText titleInput = new EditText(this);
        // Titles are capped at 20 characters as typed; the address field has no limit.
        InputFilter filter = new InputFilter.LengthFilter(20);
        titleInput.setFilters(new InputFilter[] { filter });
        titleInput.setHint(getString(R.string.email_service_name));
        final EditText urlInput = new EditText(this);
        urlInput.setHint(getString(R.string.email_service_url));
        layout.addView(titleInput);
        layout.addView(urlInput);
        new AlertDialog.Builder(this).
                setTitle(getString(R.string.add_new_email)).
                setView(layout).
                setCancelable(true).
                setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input goes through selectedTitle and selectedUrl because
                        // saveNewEmail reads it from there. This overwrites any earlier long-press
                        // selection.
                        selectedTitle = titleInput.getText().toString();
                        selectedUrl = urlInput.getText().toString();
                        saveNewEmail();
                        // Hides the help panel once the list holds anything. If saving was refused
                        // for empty input, emails is unchanged, so the panel stays as it was.
                        if (!emails.isEmpty()) {
                            helpLayout.setVisibility(View.GONE);
                        }
                    }
                }).
                setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
}
