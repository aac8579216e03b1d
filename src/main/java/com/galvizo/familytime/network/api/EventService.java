/*
 * Talks to the events endpoints: deleting, updating and adding events, loading the timeline list,
 * and loading per-day tags for a calendar. Each method sends one Retrofit request on the io
 * scheduler and switches to the Android main thread. It then reports the outcome through a small
 * callback interface instead of the raw Response. loadEventTags is the one that keeps local state.
 * It saves the returned tags to TagsDao, then reads them back per date and turns each day's mix of
 * event types into an integer marker. Instances come from a lazily created singleton guarded by
 * ServiceLock.
 */
package com.galvizo.familytime.network.api;

import com.galvizo.familytime.db.TagsDao;
import com.galvizo.familytime.network.basenetwork.BaseNetworkService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.callback.ActionCallback;
import com.galvizo.familytime.network.callback.CalendarStatsCallback;
import com.galvizo.familytime.network.callback.SelectCallback;
import com.galvizo.familytime.network.callback.TimeLineListCallback;
import com.galvizo.familytime.network.lock.ServiceLock;
import com.galvizo.familytime.network.responsebean.TagsModel;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.DateUtils;
import com.galvizo.familytime.util.LogUtils;
import com.galvizo.familytime.widget.calendar.model.CalendarDay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EventService extends BaseNetworkService{

    private static volatile EventService mInstance;

    public static String TYPE_NORMAL = "normal";
    public static String TYPE_TODO = "todo";

    /**
     * 单例获取
     */
    public static EventService getInstance() {
        if (mInstance == null) {
            synchronized (ServiceLock.class) {
                if (mInstance == null) {
                    mInstance = new EventService();
                }
            }
        }
        return mInstance;
    }

    private EventService() {
    }

    public EventApi api = createApi(EventApi.class);

    /**
     * position is not sent to the server. On success it is only passed back through onItemDeleted.
     */
    public void deleteEvent(final int position, int id, final SelectCallback callback) {
        api.deleteEvent(id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Response<ResponseBody>>() {
                    public void handleResponse(Response<ResponseBody> response) {
                        // A non-2xx status and a transport error (onError) both end in
                        // showDeleteError.
                        if (response.isSuccessful()) {
                            callback.onItemDeleted(position);

                        } else {
                            callback.showDeleteError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.showDeleteError();
                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        handleResponse(response);
                    }
                });
    }

    /**
     * param is sent unchanged as the PATCH body, and the id goes into the URL path. A success
     * status calls onSuccess. Both a failed status and a transport error call onFailure.
     */
    public void updateEvent(int id, HashMap<String, Object> param, final ActionCallback callback) {
        api.updateEvent(id, param)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Response<ResponseBody>>() {
                    public void handleResponse(Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess();

                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure();
                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        handleResponse(response);
                    }
                });
    }

    /**
     * Builds one marker value per day from the locally stored tags. onCalendarStats is called only
     * for a successful response.
     */
    public void loadEventTags(String from, String to, final CalendarStatsCallback callback) {
        // Here observeOn comes before map, so TagsDao.saveTags runs on the main thread. It also
        // runs before the subscriber below, which reads the same tags back by date.
        api.getEventTags(from, to)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<List<TagsModel>>, Response<List<TagsModel>>>() {
                    @Override
                    public Response<List<TagsModel>> call(Response<List<TagsModel>> response) {
                        if(response.isSuccessful()){
                            // Only successful bodies are saved. A failed response leaves the
                            // stored tags as they were.
                            TagsDao.saveTags(response.body());
                        }

                        return response;
                    }
                })
                .subscribe(new ResponseCallback<Response<List<TagsModel>>>() {
                    public void handleResponse(Response<List<TagsModel>> response) {
                        // The body is read before the success check, but it is used only inside
                        // the success branch. A failed response fires no callback.
                        List<TagsModel> tagsModelList = response.body();
                        // marker value per day, chosen by the combination of event types on that day
                        Map<CalendarDay, Integer> result = new HashMap<>();
                        if (response.isSuccessful()) {
                            for(int i=0; i<tagsModelList.size(); i++){
                                // For each tag's date, every stored tag on that date is fetched
                                // again, so the marker reflects all stored event types for the
                                // day, not just this entry. A date that appears twice in the list
                                // computes the same key again and replaces the entry.
                                List<TagsModel> events = TagsDao.queryByDate(tagsModelList.get(i).getDate());

                                // The map key is the calendar day built from the year, month and
                                // day that DateUtils parses from the tag's date string.
                                CalendarDay dayVal = new CalendarDay(DateUtils.getYear(tagsModelList.get(i).getDate())
                                        , DateUtils.getMonth(tagsModelList.get(i).getDate())
                                        , DateUtils.getDayOfMonth(tagsModelList.get(i).getDate()));

                                // Three events on a day give one marker whatever their types. A
                                // day with no stored events or more than three gets no entry.
                                if(events.size() == 3){
                                    result.put(dayVal, 57);

                                } else if(events.size() == 2){
                                    if(events.get(0).getType().equals("sick")){
                                        if(events.get(1).getType().equals("normal")){
                                            result.put(dayVal, 56);

                                        } else {
                                            result.put(dayVal, 55);
                                        }

                                    } else if(events.get(0).getType().equals("todo")){
                                        if(events.get(1).getType().equals("normal")){
                                            result.put(dayVal, 54);

                                        } else {
                                            result.put(dayVal, 55);
                                        }

                                    } else if(events.get(0).getType().equals("normal")){
                                        if(events.get(1).getType().equals("todo")){
                                            result.put(dayVal, 54);

                                        } else {
                                            result.put(dayVal, 56);
                                        }
                                     }

                                } else if (events.size() == 1){
                                    LogUtils.log(1);
                                    if(events.get(0).getType().equals("sick")){
                                        result.put(dayVal, 53);

                                    } else if(events.get(0).getType().equals("todo")){
                                        result.put(dayVal, 51);

                                    } else {
                                        result.put(dayVal, 52);

                                    }
                                }
                            }

                            // Called once with the whole map. The map is empty if no day matched
                            // any case.
                            callback.onCalendarStats(result);
                        }
                    }

                    // onError is not overridden here. Transport errors go to ResponseCallback's
                    // own onError, and onCalendarStats is not called.
                    @Override
                    public void onNext(Response<List<TagsModel>> response) {
                        handleResponse(response);
                    }

                });
    }

    /**
     * callback.showTimeline runs only on success. Non-success statuses and transport errors are
     * only logged.
     */
    public void loadTimeline(String from, String to, String type, final TimeLineListCallback callback) {
        api.getTimeline(from, to, type)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Response<List<TimeLineModel>>, Response<List<TimeLineModel>>>() {
                    @Override
                    public Response<List<TimeLineModel>> call(Response<List<TimeLineModel>> response) {
                        // Identity step; the list is passed on as received.
                        return response;
                    }
                })
                .subscribe(new ResponseCallback<Response<List<TimeLineModel>>>() {
                    public void handleResponse(Response<List<TimeLineModel>> response) {
                        if (response.isSuccessful()) {
                            callback.showTimeline(response.body());
                        } else {
                            LogUtils.log("failed");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.log("error");
                    }

                    @Override
                    public void onNext(Response<List<TimeLineModel>> response) {
                        handleResponse(response);
                    }
                });
    }

    /**
     * Unlike updateEvent, param may be any Map, and it becomes the POST body. A success status
     * calls onSuccess. Both a failed status and a transport error call onFailure.
     */
    public void addEvent(Map<String, Object> param, final ActionCallback callback) {
        api.addEvent(param)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseCallback<Response<ResponseBody>>() {
                    public void handleResponse(Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure();
                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        handleResponse(response);
                    }
                });
    }


    /**
     * Retrofit endpoints for events
     */
    public interface EventApi {
        @GET("events/list")
        Observable<Response<List<TimeLineModel>>> getTimeline(@Query("from") String from, @Query("to") String to, @Query("event_type") String type);

        @GET("events/tags")
        Observable<Response<List<TagsModel>>> getEventTags(@Query("from") String from, @Query("to") String to);

        @POST("events/add")
        Observable<Response<ResponseBody>> addEvent(@Body Map<String, Object> param);

        @PATCH("events/update/{event_id}")
        Observable<Response<ResponseBody>> updateEvent(@Path("event_id") int id, @Body HashMap<String, Object> param);

        /**
         * The path placeholder here is {id}, filled from the int argument.
         */
        @DELETE("events/delete/{id}")
        Observable<Response<ResponseBody>> deleteEvent(@Path("id") int id);
    }
}
