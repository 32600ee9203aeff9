/*
 * Defines a lite message whose runtime hooks are answered by dynamicMethod. The ordinal of the
 * requested operation selects one of several results: a constant byte 1, message info built from
 * the default instance, a new empty message, a new builder, the shared default instance or the
 * parser. The default instance is built and registered once, when the class loads.
 */
package app.core;

public final class ProtoMessageLite extends LiteMessage implements LiteMessageOrBuilder {
   private static final ProtoMessageLite DEFAULT_INSTANCE;
   private int bitField0_;
   private boolean enabled_;
   private boolean fingerprintEnabled_;
   private boolean pendingAuthentication_;
   /**
    * volatile ensures that a parser assigned under the lock is seen fully constructed by threads
    * that read PARSER without locking.
    */
   private static volatile MessageParser PARSER;

   public static ProtoMessageLite getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   @Override
   public final Object dynamicMethod(MessageMethod method, Object arg0, Object arg1) {
      switch (method.ordinal()) {
         case 0:
            return (byte)1;
         case 1:
         default:
            throw null;
         case 2:
            Object[] objects = new Object[]{"", "", "", ""};
            return LiteMessage.newInfo(DEFAULT_INSTANCE, "", objects);
         case 3:
            return new ProtoMessageLite();
         case 4:
            return new ProtoMessageLiteBuilder(null);
         case 5:
            return DEFAULT_INSTANCE;
         case 6:
            // Parser is created lazily with double-checked locking
            MessageParser parser = PARSER;
            if (parser == null) {
               synchronized (ProtoMessageLite.class) {
                  parser = PARSER;
                  if (parser == null) {
                     parser = new InstanceParser(DEFAULT_INSTANCE);
                     PARSER = parser;
                  }
               }
            }

            return parser;
      }
   }

   static {
      // Runs at class load, so DEFAULT_INSTANCE is set and registered with LiteMessage before
      // getDefaultInstance or dynamicMethod can return it.
      ProtoMessageLite instance = new ProtoMessageLite();
      DEFAULT_INSTANCE = instance;
      LiteMessage.registerDefault(ProtoMessageLite.class, instance);
   }
}
