package cn.leancloud;

import cn.leancloud.stub.Cloud;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the cloud platform's query: equality conditions, skip and limit over one table of the in-memory cloud. */
public class LCQuery<T extends LCObject> {
  private final String className;
  private final Map<String, Object> conditions = new LinkedHashMap<>();
  private int skip;
  private int limit;

  public LCQuery(String className) {
    this.className = className;
  }

  public LCQuery<T> whereEqualTo(String key, Object value) {
    conditions.put(key, value);
    return this;
  }

  public void setSkip(int skip) {
    this.skip = skip;
  }

  /** Zero or less means no limit. */
  public void setLimit(int limit) {
    this.limit = limit;
  }

  public Observable<List<T>> findInBackground() {
    return Observable.fromCallable(() -> {
      List<T> found = matches();
      int from = Math.min(skip, found.size());
      // With no limit set, this stub returns every match. The cloud platform's own query instead
      // returns at most its default of 100 rows.
      int to = limit > 0 ? Math.min(from + limit, found.size()) : found.size();
      return new ArrayList<>(found.subList(from, to));
    });
  }

  public Observable<Integer> countInBackground() {
    return Observable.fromCallable(() -> matches().size());
  }

  @SuppressWarnings("unchecked")
  private List<T> matches() {
    List<T> found = new ArrayList<>();
    for (LCObject row : Cloud.table(className)) {
      boolean match = true;
      for (Map.Entry<String, Object> condition : conditions.entrySet()) {
        match &= Cloud.same(row.get(condition.getKey()), condition.getValue());
      }
      if (match) {
        found.add((T) row);
      }
    }
    return found;
  }
}
