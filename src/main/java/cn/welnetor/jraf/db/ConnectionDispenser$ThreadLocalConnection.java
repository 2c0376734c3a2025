package cn.welnetor.jraf.db;

final class ConnectionDispenser$ThreadLocalConnection
    extends ThreadLocal {
  public ConnectionDispenser$ThreadLocalConnection(){
  }

  public Object initialValue(){
    return new ConnectionDispenser$Connections();
  }

  public Object get(){
    Object val = super.get();
    if (null == val) {
      val = initialValue();
      set(val);
    }
    return val;
  }

}
