package com.galvizo.familytime.network.api;

import com.galvizo.familytime.network.basenetwork.BaseNetworkService;
import com.galvizo.familytime.network.basenetwork.ResponseCallback;
import com.galvizo.familytime.network.callback.IndexCallback;
import com.galvizo.familytime.network.callback.OptionListCallback;
import com.galvizo.familytime.network.callback.TimeLineCallback;
import com.galvizo.familytime.network.callback.TimeLineItemCallback;
import com.galvizo.familytime.network.responsebean.OptionResponse;
import com.galvizo.familytime.network.responsebean.TimeLineModel;
import com.galvizo.familytime.util.LogUtils;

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
import rx.schedulers.Schedulers;

public class TodoService extends BaseNetworkService {

  /**
   * volatile so that a thread passing the unlocked null test in getInstance sees a fully
   * constructed object.
   */
  private static volatile TodoService instance;
  /**
   * Built once when the instance is constructed; the constructor is private and getInstance
   * creates at most one object, so all requests share this proxy.
   */
  public TodoApi api = super.createApi(TodoApi.class);


  private TodoService() {
  }

  /**
   * Double-checked locking: the outer test skips the lock once the instance exists, and the inner
   * test stops two threads that both saw null from each creating one.
   */
  public static TodoService getInstance() {
    if (instance == null) {
      synchronized (TodoService.class) {
        if (instance == null) {
          instance = new TodoService();
        }
      }
    }
    return instance;
  }

  public void deleteTodo(final int position,
                         int todo_id,
                         int subtask_id,
                         final IndexCallback callback) {
    // A subtask_id of -1 means the request carries no todo_id query parameter
    if (subtask_id == -1) {
      Observable<Response<ResponseBody>> observable = api.deleteEvent(todo_id)
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
      // handleResponse is an extra method on the anonymous subscriber, reached only through
      // onNext; any status outside 200–299 is treated like a network error.
      observable.subscribe(new ResponseCallback<Response<ResponseBody>>() {
        public void handleResponse(Response<ResponseBody> response) {
          if (response.isSuccessful()) {
            callback.onItemDeleted(position);
          } else {
            callback.onDeleteError();
          }
        }

        @Override
        public void onError(Throwable e) {
          callback.onDeleteError();
        }

        @Override
        public void onNext(Response<ResponseBody> response) {
          handleResponse(response);
        }
      });
    } else {
      Observable<Response<ResponseBody>> observable = api.deleteTodo(todo_id, subtask_id)
        .subscribeOn(Schedulers.io())
        .unsubscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread());
      observable.subscribe(new ResponseCallback<Response<ResponseBody>>() {
        public void handleResponse(Response<ResponseBody> response) {
          if (response.isSuccessful()) {
            callback.onItemDeleted(position);
          } else {
            callback.onDeleteError();
          }
        }

        @Override
        public void onError(Throwable e) {
          callback.onDeleteError();
        }

        @Override
        public void onNext(Response<ResponseBody> response) {
          handleResponse(response);
        }
      });
    }

  }


  public void getOptionList(int todo_id, final OptionListCallback callback) {
    Observable<Response<List<OptionResponse>>> observable = api.getOpList(todo_id)
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
    observable.subscribe(new ResponseCallback<Response<List<OptionResponse>>>() {
      public void handleResponse(Response<List<OptionResponse>> response) {
        if (response.isSuccessful()) {
          callback.onOptionsLoaded(response.body());
        } else {
          callback.onUpdateError();
        }
      }

      @Override
      public void onError(Throwable e) {
        callback.onUpdateError();
      }

      @Override
      public void onNext(Response<List<OptionResponse>> response) {
        handleResponse(response);
      }
    });
  }

  /**
   * POSTs member as the request body to events/add_todo/{id}; the created item comes back through
   * onTodoLoaded.
   */
  public void addTodo(int id,
                      Map<String, Object> member,
                      final TimeLineCallback callback) {
    Observable<Response<TimeLineModel>> observable = api.addTodo(id, member)
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
    observable.subscribe(new ResponseCallback<Response<TimeLineModel>>() {
      public void handleResponse(Response<TimeLineModel> response) {
        if (response.isSuccessful()) {
          callback.onTodoLoaded(response.body());
        } else {
          callback.onUpdateError();
        }
      }

      @Override
      public void onError(Throwable e) {
        // addTodo is the one method in this class that logs the throwable's message before
        // reporting the failure.
        LogUtils.log(e.getMessage());
        callback.onUpdateError();
      }

      @Override
      public void onNext(Response<TimeLineModel> response) {
        handleResponse(response);
      }
    });
  }

  /**
   * Sends member as a PATCH body, so the map holds just the fields to change; the updated item is
   * returned through onUpdateSuccess.
   */
  public void updateTodo(int id,
                         Map<String, Object> member,
                         final TimeLineItemCallback callback) {
    Observable<Response<TimeLineModel>> observable = api.updateTodo(id, member)
      .subscribeOn(Schedulers.io())
      .unsubscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread());
    observable.subscribe(new ResponseCallback<Response<TimeLineModel>>() {
      public void handleResponse(Response<TimeLineModel> response) {
        if (response.isSuccessful()) {
          callback.onUpdateSuccess(response.body());
        } else {
          callback.onUpdateError();
        }
      }

      @Override
      public void onError(Throwable e) {
        callback.onUpdateError();
      }

      @Override
      public void onNext(Response<TimeLineModel> response) {
        handleResponse(response);
      }
    });
  }


  public interface TodoApi {
    @DELETE("events/delete_todo/{id}")
    Observable<Response<ResponseBody>> deleteEvent(@Path("id") int event_id);

    @DELETE("events/delete_todo/{id}")
    Observable<Response<ResponseBody>> deleteTodo(@Path("id") int todo_id,
                                                  @Query("todo_id") int subtask_id);

    @PATCH("events/update_todo/{id}")
    Observable<Response<TimeLineModel>> updateTodo(@Path("id") int id,
                                                   @Body Map<String, Object> member);

    @GET("events/oplist/{id}")
    Observable<Response<List<OptionResponse>>> getOpList(@Path("id") int todo_id);

    @POST("events/add_todo/{id}")
    Observable<Response<TimeLineModel>> addTodo(@Path("id") int id,
                                                @Body Map<String, Object> member);
  }
}
