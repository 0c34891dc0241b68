/*
 * Adds and removes match reminders in the device calendar through the CalendarContract provider,
 * driven by two dialogs. Each dialog first asks for calendar permissions and fills a calendar
 * spinner from the shared static lists accountNames and accountIds. On confirmation it stores the
 * chosen lead time and calendar ID in fields. showReminderDialog then parses one date string and
 * inserts one event, while showTeamDialog deletes a team's earlier reminders and starts a
 * MatchScheduleTask; insertReminders inserts a batch of MatchInfo items using those same fields.
 * Every event is written by insertEvent with the app name in its description, which is how
 * deletion later finds it.
 */
package app.results2;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belvito.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import api.AppConfig;

public class CalendarReminder
{

  /**
   * Used for resources, the content resolver, toasts and dialogs; requestCalendarPermissions casts
   * it to Activity, so it must be one when the dialogs are used.
   */
  private Context context;
  /**
   * Set from the app name resource; insertEvent appends it to every description and
   * deleteMatchingEvents searches for it, so it marks the events this class created.
   */
  private String appTag = "";
  /**
   * Lead time and target calendar stay 0 until a dialog's positive button sets them;
   * insertReminders reads both, so it relies on showTeamDialog having set them first.
   */
  private int reminderMinutes = 0;
  private long selectedCalendarId = 0L;

  public CalendarReminder(Context context) {
    this.context = context;
    appTag = context.getString(R.string.app_name);
  }

  /**
   * Parses dateText with the pattern below and hands the result to insertEvent; text that does not
   * match shows an error toast and returns false with nothing written.
   */
  private boolean createEventFromText(String dateText, String title, int reminderMinutes, long selectedCalendarId) {

    Date date;
    // The weekday name is parsed in the default locale, so the text must use the device's
    // language, followed by day-month-year and a 24-hour time.
    DateFormat df = new SimpleDateFormat("EEEE dd-MM-yyyy HH:mm", Locale.getDefault());

    try {
      date = df.parse(dateText);
    }
    catch (ParseException ex) {
      Toast.makeText(context, context.getString(R.string.errore_reminder), Toast.LENGTH_LONG).show();
      return false;
    }

    if (!insertEvent(date, title, reminderMinutes, selectedCalendarId))
      return false;

    return true;
  }

  /**
   * Writes one event and then one alert reminder for it. Returns false after a toast when the same
   * title is already scheduled at that start, when WRITE_CALENDAR is missing, or when any step
   * throws.
   */
  private boolean insertEvent(Date date, String title, int reminderMinutes, long selectedCalendarId) {

    // 105 * 60000 = 6,300,000 ms, so an event starting at 20:45 ends at 22:30.
    final long DURATION_IN_MILLISEC = 105 * 60000;  // 105 min in millisecondi
    ContentResolver cr = context.getContentResolver();

    try {

      long  dtstart = date.getTime();
      long  dtend = date.getTime() + DURATION_IN_MILLISEC;

      // controllo se il promemoria è già presente sul calendario
      if (eventExists(dtstart, title)) {
        Toast.makeText(context, context.getString(R.string.errore_reminder2), Toast.LENGTH_LONG).show();
        return false;
      }

      ContentValues values = new ContentValues();
      values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
      values.put(CalendarContract.Events.DTSTART, dtstart);
      values.put(CalendarContract.Events.DTEND, dtend);
      values.put(CalendarContract.Events.TITLE, title);
      // The app name in parentheses is the marker that deleteMatchingEvents later matches with
      // LIKE.
      values.put(CalendarContract.Events.DESCRIPTION, (title + " (" + appTag + ")"));
      values.put(CalendarContract.Events.CALENDAR_ID, selectedCalendarId);
      values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
      values.put(CalendarContract.Events.HAS_ALARM, 1);

      values.put(CalendarContract.Events.ALL_DAY, 0);

      // Checked just before the insert; on refusal the values built above are simply discarded.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(context, context.getString(R.string.errore_reminder), Toast.LENGTH_LONG).show();
        return false;
      }

      Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

      // reminder
      long eventId = Long.parseLong(uri.getLastPathSegment());
      // The new event's ID is the last path segment of the URI returned by insert; the reminder
      // row is linked to that ID and alerts reminderMinutes before DTSTART.
      values = new ContentValues();
      values.put(CalendarContract.Reminders.EVENT_ID, eventId);
      values.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
      values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);

      cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
    }
    catch (Exception ex) {
      // Any failure in either insert lands here, and the exception text is appended to the toast
      // shown to the user.
      Log.d("Promemoria","Errore!" + ex);
      Toast.makeText(context, context.getString(R.string.errore_reminder) + ex.toString(), Toast.LENGTH_LONG).show();
      return false;
    }

    return true;
  }

  /**
   * Guards the later accountIds.get call: fails with a toast when no calendar was loaded or when
   * the spinner position is at or beyond the list size.
   */
  private boolean validateCalendarSelection(Spinner calAccount) {

    if (accountIds == null || accountIds.isEmpty()) {
      Toast.makeText(context, context.getString(R.string.reminder_no_account), Toast.LENGTH_LONG).show();
      return false;
    }

    if (calAccount.getSelectedItemPosition() >= accountIds.size()) {
      Toast.makeText(context, context.getString(R.string.errore_reminder), Toast.LENGTH_LONG).show();
      return false;
    }

    return true;
  }

  /**
   * Removes this app's events whose title contains title, looking at instances from one year ago
   * to one year ahead. Returns false with a toast and a Crashlytics log when the query returns
   * null or anything throws.
   */
  private boolean deleteMatchingEvents(String title) {

    Cursor cur = null;
    try {

      ContentResolver cr = context.getContentResolver();

      Calendar beginTime = Calendar.getInstance();
      beginTime.add(Calendar.YEAR, -1);
      long startMillis = beginTime.getTimeInMillis();

      Calendar endTime = Calendar.getInstance();
      endTime.add(Calendar.YEAR, 1);
      long endMillis = endTime.getTimeInMillis();

      // The provider returns rows whose title starts with the prefix or whose description contains
      // the app name; the loop then keeps only those whose title also contains the team name.
      String[] args = new String[]{"Calcio Europeo: %","%"+appTag+"%"};
      String selection = CalendarContract.Instances.TITLE + " LIKE ?" + " OR " + CalendarContract.Instances.DESCRIPTION + " LIKE ?";

      Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();

      // The Instances URI takes the window start and end, in milliseconds, as the two path
      // segments after the base.
      ContentUris.appendId(builder, startMillis);
      ContentUris.appendId(builder, endMillis);
      cur = cr.query(builder.build(), instanceProjection, selection, args, null);
      if (cur == null) {
        Log.d("Promemoria","Errore in CalendarContract.Instances.query()");
        FirebaseCrashlytics.getInstance().log("Promemoria.eliminaTutto() - Errore in CalendarContract.Instances.query()");
        Toast.makeText(context, context.getString(R.string.reminder_error_del), Toast.LENGTH_LONG).show();
        return false;
      }

      while (cur.moveToNext()) {
        // Column indexes follow instanceProjection: 0 is the event ID, 2 the title, 3 the
        // description.
        String eventTitle = cur.getString(2);
        String eventDescription = cur.getString(3);

        if (!eventTitle.contains(title))
          continue;

        // Example: a title containing the team name, with neither the app name in its description
        // nor the prefix at its start, is left in place.
        if (!eventDescription.contains(appTag) && !eventTitle.startsWith("Calcio Europeo: ")) {
          continue; // Salta l'iterazione se la descrizione non ha la stringa cercata e se il titolo non inizia con quella stringa
        }

        long eventId = cur.getLong(0);
        // Deleting through the Events URI removes the whole event, so a repeating event found
        // through one instance goes entirely.
        Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
        int rows = context.getContentResolver().delete(eventUri, null, null);
        Log.d("TEST", "Promemoria cancellati: " + rows);
      }

      cur.close();
    }
    catch (Exception ex) {
      if (cur != null) cur.close();
      Log.d("Promemoria","Errore: " + ex);
      FirebaseCrashlytics.getInstance().log("Promemoria.eliminaTutto() - Errore: " + ex.getMessage());
      Toast.makeText(context, context.getString(R.string.reminder_error_del), Toast.LENGTH_LONG).show();
      return false;
    }

    return true;
  }

  /**
   * Returns true only when an instance spanning the exact instant timeInMillis has a title equal
   * to title; any exception gives false, so insertEvent then goes on to insert.
   */
  private boolean eventExists(long timeInMillis, String title) {
    Cursor cursor = null;
    try {
      String[] projection = new String[] {
              CalendarContract.Instances._ID,
              CalendarContract.Instances.BEGIN,
              CalendarContract.Instances.END,
              CalendarContract.Instances.EVENT_ID,
              CalendarContract.Instances.TITLE,
      };

      // cerca un evento in programma nello stesso istante
      cursor = CalendarContract.Instances.query(context.getContentResolver(), projection, timeInMillis, timeInMillis);
      if ( cursor != null && (cursor.getCount() > 0) ) {
        while (cursor.moveToNext()) {
          // Case-sensitive full equality, unlike the contains test used when deleting.
          String eventTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));

          if (eventTitle.equals(title)) {
            cursor.close();
            return true;
          }
        }
      }

      if (cursor != null)
        cursor.close();

      return false;
    }
    catch (Exception ex) {
      if (cursor != null) cursor.close();
      return false;
    }
  }

  /**
   * Fills the static parallel lists once per process: they are queried only while one of them is
   * empty, so later dialogs reuse them. The adapter is built from accountNames, keeping each
   * spinner position equal to the index into accountIds.
   */
  private void loadCalendarAccounts(Spinner calAccount, LinearLayout llCalendar) {
    if (accountNames.isEmpty() || accountIds.isEmpty() ) {  // se non ho già caricato la lista dei calendari

      accountNames.clear();
      accountIds.clear();

      ContentResolver cr = context.getContentResolver();
      Uri uri = CalendarContract.Calendars.CONTENT_URI;
      String selection = "(" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?) AND (" + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= 500)";
      String[] selectionArgs = new String[] {"com.google"};

      // Without READ_CALENDAR the method returns with the lists still empty, so the next dialog
      // queries again.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
        Toast.makeText(context, context.getString(R.string.reminder_permission_denied), Toast.LENGTH_LONG).show();
        return;
      }

      Cursor cur = cr.query(uri, calendarProjection, selection, selectionArgs, null);
      if (cur == null) {
        Toast.makeText(context, context.getString(R.string.reminder_no_account), Toast.LENGTH_LONG).show();
        return;
      }

      while (cur.moveToNext()) {

        long calID = 0;
        String displayName = null;

        // Get the field values
        calID = cur.getLong(0);
        // Columns 0 and 1 of calendarProjection: the calendar ID and its display name.
        displayName = cur.getString(1);
        accountNames.add(displayName);
        accountIds.add(calID);
      }

      cur.close();
    }

    if (!accountNames.isEmpty()) {
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, accountNames);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      // With a single calendar the row's visibility is left untouched, while the spinner still
      // holds that calendar at position 0, which the dialogs then use.
      calAccount.setAdapter(adapter);

      // mostro la spinnerlist solo se ci sono più account
      if (accountNames.size() > 1)
        llCalendar.setVisibility(View.VISIBLE);
    }
    else
      Toast.makeText(context, context.getString(R.string.reminder_no_account), Toast.LENGTH_LONG).show();
  }

  /**
   * Static, so shared by every instance and kept for the life of the process; the two lists run in
   * parallel, index for index.
   */
  private static final ArrayList accountNames = new ArrayList();
  private static final ArrayList accountIds = new ArrayList();
  private static final String[] calendarProjection = new String[] {
          CalendarContract.Calendars._ID,
          CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
          CalendarContract.Calendars.ACCOUNT_NAME
  };

  /**
   * Order matters: deleteMatchingEvents reads these columns by position.
   */
  private static final String[] instanceProjection = new String[] {
          CalendarContract.Instances.EVENT_ID,      // 0
          CalendarContract.Instances.BEGIN,         // 1
          CalendarContract.Instances.TITLE,         // 2
          CalendarContract.Instances.DESCRIPTION,   // 3
  };

  /**
   * True only when date is strictly after the current time; a null date makes before throw, which
   * is caught, recorded to Crashlytics and gives false.
   */
  public static boolean isInFuture(Date date) {

    try {
      Date now = new Date();
      return now.before(date);
    }
    catch (Exception ex) {
      FirebaseCrashlytics.getInstance().recordException(ex);
    }

    return false;
  }

  /**
   * Collects whichever of the three permissions are missing and asks for all of them in one
   * request with code 99. The answer comes back through the Activity's permission callback; this
   * method does not wait for it.
   */
  private void requestCalendarPermissions() {

    List<String> permissionsNeeded = new ArrayList<>();

    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
      permissionsNeeded.add(Manifest.permission.WRITE_CALENDAR);
    }

    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
      permissionsNeeded.add(Manifest.permission.READ_CALENDAR);
    }

    if (ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
      permissionsNeeded.add(Manifest.permission.GET_ACCOUNTS);
    }

    if (permissionsNeeded.size() > 0) {
      String[] permissions = new String[permissionsNeeded.size()];
      for (int i = 0; i < permissionsNeeded.size(); i++) {
          permissions[i] = permissionsNeeded.get(i);
      }

      // Richiedi tutti i permessi mancanti
      ActivityCompat.requestPermissions((Activity) context, permissions, 99);
    }
  }

  /**
   * Inserts one event per MatchInfo using the fields set by the dialog. It stops at the first
   * failure, such as an already scheduled match, so later items are skipped and no success toast
   * appears. Synchronized so two batches on this instance do not interleave.
   */
  public synchronized void insertReminders(ArrayList<MatchInfo> matchInfos) {

    for (MatchInfo matchInfo : matchInfos) {
      if (!insertEvent(matchInfo.date, matchInfo.matchup, reminderMinutes, selectedCalendarId))
        return;
    }

    Toast.makeText(context, context.getString(R.string.reminder_promemoria), Toast.LENGTH_LONG).show();
  }

  /**
   * Builds the team dialog: confirm clears the team's earlier reminders and then fetches its
   * upcoming matches, delete only clears them, and cancel does nothing.
   */
  public void showTeamDialog(String teamName, String teamId) {

    // richiedo i permessi per il calendario
    requestCalendarPermissions();

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);

    LayoutInflater inflater = LayoutInflater.from(context);
    LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_results, null);

    TextView tvTitolo = layout.findViewById(R.id.tvReminderTitol);
    Spinner spinner = layout.findViewById(R.id.reminder_spinner);
    LinearLayout llCalendar = layout.findViewById(R.id.ll_move_lefttest);
    Spinner calAccount = layout.findViewById(R.id.reminder_calendar);
    tvTitolo.setText(context.getString(R.string.reminder_da_giocare));
    // Pre-selects the third lead-time option; the chosen position also indexes
    // R.array.reminders_values below, so the spinner entries and that array must line up.
    spinner.setSelection(2);

    // carico gli account presenti nel telefono
    loadCalendarAccounts(calAccount, llCalendar);

    builder.setTitle(teamName);
    builder.setIcon(R.drawable.ic_notifications);
    builder.setView(layout);
    builder.setCancelable(true);

    // SE L'UTENTE PREMO ANNULLA (NON FA NULLA)
    builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
      }
    });

    builder.setPositiveButton(R.string.aggiungi_reminder, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int id) {

        if (!validateCalendarSelection(calAccount)) {
          return;
        }

        // SE L'UTENTE PREMO AGGIUNGI (CANCELLO TUTTO E RIAGGIUNGO LE PARTITE DA GIOCARE)

        deleteMatchingEvents(teamName); // elimina tutti i promemoria della squadra

        // Example: position 2 reads the third string of reminders_values and parses it as a number
        // of minutes.
        reminderMinutes = Integer.parseInt(context.getResources().getStringArray(R.array.reminders_values) [spinner.getSelectedItemPosition()]);
        // The same position as in the spinner, since the adapter and this list were filled in
        // parallel.
        selectedCalendarId = (Long)accountIds.get(calAccount.getSelectedItemPosition());

        // Download asincrono alla ricerca delle partite da giocare
        MatchScheduleTask task = new MatchScheduleTask(CalendarReminder.this, teamId);
        // The [ID_SQUADRA] placeholder in the configured URL gets the team ID and
        // [SOLO_DA_GIOCARE] gets 1; the task receives this instance along with the team ID.
        task.execute(AppConfig.teamResultsUrl.replace("[ID_SQUADRA]", teamId).replace("[SOLO_DA_GIOCARE]","1"));
      }
    });

    // SE L'UTENTE PREMO ELIMINA (CANCELLO TUTTO E BASTA)
    builder.setNegativeButton(R.string.elimina_reminder, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        // The success toast shows only when deletion completed, because failures have already
        // shown their own toast.
        if (deleteMatchingEvents(teamName)) {
          Toast.makeText(context, context.getString(R.string.reminder_da_giocare_eliminati), Toast.LENGTH_SHORT).show();
        }
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();

    // Dialog buttons exist only after show(), so coloring them must follow it.
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(0,120,0));
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.GRAY);
  }

  /**
   * Single-event variant: dateText is both shown as the heading and parsed on confirm, and
   * teamInfo becomes the event title.
   */
  public void showReminderDialog(String teamInfo, String dateText) {

    // richiedo i permessi per il calendario
    requestCalendarPermissions();

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.dialog_results, null);

    TextView tvTitolo = layout.findViewById(R.id.tvReminderTitol);
    Spinner spinner = layout.findViewById(R.id.reminder_spinner);
    LinearLayout llCalendar = layout.findViewById(R.id.ll_move_lefttest);
    Spinner calAccount = layout.findViewById(R.id.reminder_calendar);
    tvTitolo.setText(dateText);
    spinner.setSelection(2);

    // carico gli account presenti nel telefono
    loadCalendarAccounts(calAccount, llCalendar);

    builder.setTitle(teamInfo);
    builder.setIcon(R.drawable.ic_notifications);
    builder.setView(layout);
    builder.setCancelable(true);

    builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialogInterface, int i) {
      }
    });

    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int id) {

        if (!validateCalendarSelection(calAccount)) {
          return;
        }

        reminderMinutes = Integer.parseInt(context.getResources().getStringArray(R.array.reminders_values) [spinner.getSelectedItemPosition()]);
        selectedCalendarId = (Long)accountIds.get(calAccount.getSelectedItemPosition());

        // createEventFromText shows its own error toasts, so only success is reported here.
        if (createEventFromText(dateText, teamInfo, reminderMinutes, selectedCalendarId))
          Toast.makeText(context, context.getString(R.string.promemoria_confermato), Toast.LENGTH_LONG).show();
      }
    });

    AlertDialog dialog = builder.create();
    dialog.show();

    // This dialog has no negative button, so only two buttons are colored.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(0,120,0));
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.GRAY);
  }

}
