/*
 * Annotation giving a field's tag number and its choice of integer encoding.
 */
package app.core;

public @interface ProtoField {
   int tag();

   IntEncoding intEncoding() default IntEncoding.DEFAULT;

   public static enum IntEncoding {
      DEFAULT,
      SIGNED,
      FIXED;
   }
}
