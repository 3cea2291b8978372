/*
 * Drives the reminder cycle. Stored Grateful entries are each tied to an alarm; when an alarm
 * fires, its entry is filled with a random quote and a notification, and future alarms are topped
 * up. tryReserveAlarms is the maintenance pass, run on resume and after every fired alarm, and its
 * steps go in order: purge at 100 entries, purge everything if an alarm is overdue, drop alarms
 * outside the ranges, then add missing alarms for today and tomorrow. Each step reads the
 * repository afresh, because every save or remove there drops its cache.
 */
package com.pelrano.grateful.service;

import android.content.Context;
import android.util.Log;

import com.annimon.stream.IntStream;
import com.annimon.stream.Stream;
import com.pelrano.grateful.data.AlarmItem;
import com.pelrano.grateful.data.AlarmRange;
import com.pelrano.grateful.data.DeathQuotes;
import com.pelrano.grateful.data.Grateful;
import com.pelrano.grateful.data.NotificationItem;
import com.pelrano.grateful.repository.GratefulDataSource;
import com.pelrano.grateful.repository.GratefulQuotesStorage;
import com.pelrano.grateful.util.TimeUtil;

import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

public class GratefulService {

    private final AlarmService alarmService;
    private final NotificationService notificationService;
    private final GratefulDataSource gratefulRepository;
    private final GratefulQuotesStorage deathQuotesStorage;
    private final AlarmRangeService alarmRangeService;

    private final String TAG = "[GRTF]GratefulService";
    private final Random random = new Random();
    private final Context context;

    enum AlarmCategory {
        MORNING, AFTERNOON, EVENING
    }

    public GratefulService(AlarmService alarmService, NotificationService notificationService, GratefulDataSource gratefulRepository, GratefulQuotesStorage deathQuotesStorage, AlarmRangeService alarmRangeService, Context context) {

        this.alarmService = alarmService;
        this.notificationService = notificationService;
        this.gratefulRepository = gratefulRepository;
        this.deathQuotesStorage = deathQuotesStorage;
        this.alarmRangeService = alarmRangeService;
        this.context = context;
        Log.d(TAG, "start grateful mori service");
    }

    public void onBootCompleted() {
        rescheduleAllAlarms();
    }

    public void debug(){
        Log.v(TAG, "====================================================================");
        gratefulRepository.findGratefuls().forEach(grateful -> {
            Log.d(TAG, " current repo : " + TimeUtil.asLongString(grateful.getAlarmItem().getTimeMillis()) + " performed " + grateful.getDeathQuotes() + " alarm : " + grateful.getAlarmItem());
        });
    }

    /**
     * Only unperformed alarms no more than three minutes (180_000 ms) in the past are re-armed.
     * Cancelling first clears any existing PendingIntent for that id; this runs at boot, when
     * AlarmManager no longer holds earlier alarms.
     */
    public void rescheduleAllAlarms() {
        gratefulRepository.findGratefuls().stream().filter(m -> m.getAlarmItem().getPerformedTimeMillis() == null)
                .filter(i -> i.getAlarmItem().getTimeMillis() > System.currentTimeMillis() - 180_000).forEach(grateful -> {
            cancelAlarm(grateful);
            scheduleAlarm(grateful.getAlarmItem());
        });
    }

    void clearAllNotification(){
        notificationService.cancelAll();
    }

    public void onResume() {
        // Opening the app dismisses shown notifications, then runs the maintenance pass.
        clearAllNotification();
        tryReserveAlarms();
    }

    public void onAlarmReceived(AlarmItem item) {
        Log.d(TAG, "received alarm : " + item);
        DeathQuotes quotes = popNextQuotes();
        // The alarm's id must match a stored entry; get throws NoSuchElementException when none
        // does.
        Grateful grateful = Stream.of(gratefulRepository.findGratefuls()).filter(g -> item.getId() == g.getAlarmItem().getId()).findFirst().get();
        // The entry is saved as performed before tryReserveAlarms runs, so the overdue check no
        // longer counts it as pending.
        saveAlarmPerformed(grateful, quotes);
        postNotification(grateful.getNotificationItem());
        tryReserveAlarms();
        Log.d(TAG, "on alarm received mori : " + grateful + " with quotes : " + quotes.getText());
    }

    void postNotification(NotificationItem notificationItem) {
        notificationService.postNotification(notificationItem);
        Log.d(TAG, "post notificationItem: " + notificationItem);
    }

    void removeMori(Grateful grateful) {
        gratefulRepository.removeGrateful(grateful);
        Log.e(TAG, "remove mori history : " + grateful);
    }

    void cancelAlarm(Grateful grateful) {
        alarmService.cancelAlarm(grateful.getAlarmItem());
        Log.w(TAG, "cancel alarm : " + grateful);
    }

    void scheduleAlarm(AlarmItem item) {
        alarmService.scheduleAlarm(item);
        Log.v(TAG, "schedule alarm : " + item);
    }

    void saveMori(Grateful grateful) {
        gratefulRepository.putGrateful(grateful);
        Log.v(TAG, "save mori : " + grateful);
    }

    void saveAlarmPerformed(Grateful grateful, DeathQuotes quotes) {
        // A null author gives no suffix; otherwise the body reads "text - author".
        String author = Optional.ofNullable(quotes.getAuthor()).map(a -> " - " + a).orElse("");
        NotificationItem notification = new NotificationItem(UUID.randomUUID().toString(),
                "Grateful", quotes.getText() + author);
        grateful.setDeathQuotes(quotes);
        grateful.setNotificationItem(notification);
        // Setting the performed time marks the entry done; every pending filter in this class
        // tests this field for null.
        grateful.getAlarmItem().setPerformedTimeMillis(System.currentTimeMillis());
        gratefulRepository.putGrateful(grateful);
    }

    DeathQuotes popNextQuotes() {
        List<DeathQuotes> wisdom = deathQuotesStorage.findDeathQuotes();
        // Picks uniformly and allows repeats; an empty quote list makes nextInt throw
        // IllegalArgumentException.
        return wisdom.get(random.nextInt(wisdom.size()));
    }

    public void setAlarmRange(List<AlarmRange> ranges) {
        alarmRangeService.setRanges(ranges);
    }

    public List<AlarmRange> getAlarmRanges(){
        return alarmRangeService.getRanges();
    }

    public DeathQuotes getLastQuotes() {
        // Entries come sorted by alarm time, so after keeping past entries that carry a quote, the
        // last one is the latest; the method returns null when none has a quote yet.
        List<DeathQuotes> past = Stream.of(gratefulRepository.findGratefuls())
                .filter(g -> g.getAlarmItem().getTimeMillis() <= System.currentTimeMillis())
                .map(mori -> mori.getDeathQuotes()).filter(ni -> ni != null).toList();
        if(past.size() == 0) {
            return null;
        }
        return Stream.of(past).findLast().orElseGet(() -> null);
    }

    public void tryReserveAlarms() {
        clearIfYearPassed();
        rescheduleIfError();
        removeInvalidAlarms();
        reserveAlarms();
        debug();
    }

    private void rescheduleIfError() {
        // A single unperformed alarm more than five minutes (300_000 ms) overdue discards the
        // whole history, performed entries included, and cancels its pending alarms.
        boolean dropAll = gratefulRepository.findGratefuls().stream().map(mori -> mori.getAlarmItem())
                .filter(alarm -> alarm.getPerformedTimeMillis() == null)
                .anyMatch(alarm -> alarm.getTimeMillis() < System.currentTimeMillis() - 300_000);
        if(dropAll){
            removeAll();
        }
    }

    /**
     * Pending alarms whose time of day falls inside no configured range are cancelled and deleted.
     */
    private void removeInvalidAlarms() {
        Stream.of(gratefulRepository.findGratefuls()).filter(mori -> mori.getAlarmItem().getPerformedTimeMillis() == null).forEach(existent -> {
            // The time of day is the offset from the day start given by
            // TimeUtil.getDayStartMillis, and range bounds from TimeUtil.toMillis are compared in
            // the same unit.
            long current = existent.getAlarmItem().getTimeMillis();
            long startDay = TimeUtil.getDayStartMillis(current, 0);
            long timeOfDay = current - startDay;
            boolean invalid = Stream.of(getAlarmRanges()).noneMatch(range -> {
                long from = TimeUtil.toMillis(range.getFromHours(), range.getFromMinutes());
                long to = TimeUtil.toMillis(range.getToHours(), range.getToMinutes());
                // Both bounds are inclusive, so an alarm exactly at a range's end is kept.
                return from <= timeOfDay && timeOfDay <= to;
            });
            if(invalid) {
                cancelAlarm(existent);
                removeMori(existent);
            }
        });
    }



    private void reserveAlarms() {
        List<Grateful> morys = gratefulRepository.findGratefuls();
        // Runs two passes: day 0 is today, and day 1 is tomorrow, offset by 86,400,000 ms (one
        // day).
        IntStream.range(0, 2).forEach(day -> {
            Stream.of(getAlarmRanges()).forEach(range -> {
                long from = TimeUtil.toMillis(range.getFromHours(), range.getFromMinutes());
                long to = TimeUtil.toMillis(range.getToHours(), range.getToMinutes());
                long now = System.currentTimeMillis() + (day * 86400000L);
                long currentDay = TimeUtil.getDayStartMillis(now, 0);
                // Any stored entry from the start of that day onward counts if its time of day
                // falls in the range, including performed entries and entries on later days. morys
                // is read once before the loops, so alarms added during this call are not seen by
                // later checks.
                boolean noExists = Stream.of(morys)
                        .filter(i -> i.getAlarmItem().getTimeMillis() >= currentDay)
                        .noneMatch(existent -> {
                            long current = existent.getAlarmItem().getTimeMillis();
                            long startDay = TimeUtil.getDayStartMillis(current, 0);
                            long timeOfDay = current - startDay;
                            return from <= timeOfDay && timeOfDay <= to;
                        });
                if (noExists){
                    long randomTime = TimeUtil.getDayStartMillis(System.currentTimeMillis(), day);
                    // Adds a random offset in [from, to) to the day start. This requires to
                    // greater than from, since nextInt throws on a bound of zero or less. If
                    // toMillis gives 32,400,000 and 43,200,000, the offset lands from 9:00 up to
                    // just before 12:00 after the day start.
                    long alarmMillis = random.nextInt((int) (to-from)) + from + randomTime;
                    // On day 0, a time already past is skipped rather than scheduled, and that
                    // range gets no alarm from this pass.
                    if (alarmMillis >= System.currentTimeMillis()) {
                        AlarmItem temp = new AlarmItem(alarmMillis);
                        // Once saved, the new entry is seen by rescheduleAllAlarms and by later
                        // maintenance passes.
                        scheduleAlarm(temp);
                        saveMori(new Grateful(temp));
                    }
                }
            });
        });


    }

    private void clearIfYearPassed() {
        // At 100 or more entries every alarm is cancelled and every entry removed, so that
        // reserveAlarms starts afresh.
        if(gratefulRepository.findGratefuls().size() >= 100) {
            removeAll();
        }
    }

    /**
     * Cancels each alarm and deletes each entry. Removing inside the loop does not disturb the
     * iteration, because the repository drops its cache instead of editing the returned list.
     */
    private void removeAll() {
        Stream.of(gratefulRepository.findGratefuls()).forEach(existent -> {
            cancelAlarm(existent);
            removeMori(existent);
        });
    }

}
