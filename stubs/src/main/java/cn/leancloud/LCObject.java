package cn.leancloud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud platform's object: fields by key, with the id under "objectId". Rows of
 * the in-memory cloud (cn.leancloud.stub.Cloud) are such objects.
 */
public class LCObject {
  private final Map<String, Object> fields = new ConcurrentHashMap<>();

  public String getObjectId() {
    return (String) get("objectId");
  }

  public Object get(String key) {
    return fields.get(key);
  }

  /** A null value removes the field. */
  public void put(String key, Object value) {
    if (value == null) {
      fields.remove(key);
    } else {
      fields.put(key, value);
    }
  }

  /** A pointer: an object of the class with only its id set. */
  public static <T extends LCObject> T createWithoutData(Class<T> clazz, String objectId) throws LCException {
    try {
      T object = clazz.getDeclaredConstructor().newInstance();
      object.put("objectId", objectId);
      return object;
    } catch (ReflectiveOperationException e) {
      throw new LCException(LCException.INVALID_PARAMETER, e.toString());
    }
  }
}
