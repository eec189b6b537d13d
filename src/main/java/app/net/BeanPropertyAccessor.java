/*
 * Exposes one named property of a bean class for reading and writing through reflection. resolve
 * binds it to a concrete class: it walks that class and its superclasses for a matching instance
 * field, a no-argument getter and a setter, and stores what it finds. getValue, setValue and the
 * annotation methods use the getter or setter first, then the field, and otherwise defer to an
 * optional parent property, which also supplies type, name and type arguments when this one lacks
 * them. When the setter accepts single elements rather than the whole value, setValue passes
 * collections, maps and arrays to it piece by piece. The private decode helpers build message and
 * format text from packed longs.
 */
package app.net;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BeanPropertyAccessor extends AnnotatedProperty {
   /**
    * The class last passed to resolve; resolve returns early when it is passed the same class
    * again, and setParent does its setter lookup only after this has been set.
    */
   protected Class<?> ownerClass;
   private Field field;
   private AnnotatedProperty parent;
   /**
    * Null until resolve finds a matching getter; transient, so Java serialization skips it, as it
    * skips the setter.
    */
   private transient Method getterMethod;
   private transient Method setterMethod;
   private final String getterName;
   private final String setterName;
   /**
    * Either null or a non-empty array, as setParameterTypes enforces; when set, these are the
    * element parameter types for element-wise setting.
    */
   protected Class<?>[] parameterTypes;
   /**
    * True when the setter was matched against element parameter types, so setValue must split
    * containers instead of passing the whole value.
    */
   private boolean unwrapValues;
   private static final Logger LOG = Logger.getLogger(BeanPropertyAccessor.class.getPackage().getName());
   public static int flag;

   /**
    * Unpacks four longs into 32 bytes and keeps the first 30 as a string in the platform default
    * charset; resolve uses it as a format template with the class name and property name.
    */
   private static String decodeFormatTemplate() {
      long[] packed = new long[]{8521336402189358566L, 7224299662345589967L, 8074633118908092873L, 171639327380492672L};
      byte[] bytes = Arrays.copyOf(unpackBytes(packed, 171622951382381728L), 30);
      return new String(bytes, 0, 30);
   }

   public void setParent(AnnotatedProperty parent) {
      this.parent = parent;
      // Once resolved, switches to element-wise setting only once, and only while no setter was
      // found, looking it up with the type arguments, which may come from the parent.
      if (this.ownerClass != null && this.setterName != null && this.setterMethod == null && !this.unwrapValues) {
         this.unwrapValues = true;
         this.setterMethod = this.findMethod(this.ownerClass, this.setterName, this.getTypeArguments());
      }
   }

   /**
    * Three longs give 24 bytes, all of which are kept.
    */
   private static String decodeLogPrefix() {
      long[] packed = new long[]{-7632911881566498915L, -7925945993590567007L, -3150702110134319705L};
      byte[] bytes = unpackBytes(packed, -908030093585112877L);
      return new String(bytes);
   }

   @Override
   public Class<?> getType() {
      // The property's own type wins; the parent is asked only when that is null.
      Class<?> result = super.getType();
      if (result != null) {
         return result;
      }

      if (this.parent != null) {
         return this.parent.getType();
      }

      return null;
   }

   @Override
   public <A extends Annotation> A getAnnotation(Class<A> clazz) {
      // Getter annotations take precedence over field annotations; when neither is resolved, a
      // parent must be set.
      if (this.getterMethod != null) {
         return this.getterMethod.getAnnotation(clazz);
      }

      if (this.field != null) {
         return this.field.getAnnotation(clazz);
      }

      return this.parent.getAnnotation(clazz);
   }

   /**
    * Five longs give 40 bytes, of which the first 36 are kept.
    */
   private static String decodeAccessPrefix() {
      long[] packed = new long[]{5965402563387771759L, 6618125703862912083L, 6402722317997163332L, 5032871592946730067L, 4016413048396766549L};
      byte[] bytes = Arrays.copyOf(unpackBytes(packed, 4016413047841006625L), 36);
      return new String(bytes, 0, 36);
   }

   /**
    * Two longs give 16 bytes, of which 12 are kept; the result is placed between the property name
    * and the bean in messages.
    */
   private static String decodeSeparator() {
      long[] packed = new long[]{4543398841220526063L, 6156150266015362221L};
      byte[] bytes = Arrays.copyOf(unpackBytes(packed, 6156150266550931400L), 12);
      return new String(bytes, 0, 12);
   }

   /**
    * Getter and setter names may be null; nothing is looked up until resolve is called with a
    * class.
    */
   public BeanPropertyAccessor(String propertyName, Class<?> propertyClass, String getterName, String setterName, Class<?>... parameterTypes) {
      super(propertyName, propertyClass);
      this.getterName = getterName;
      this.setterName = setterName;
      // An empty parameter type array is stored as null.
      this.setParameterTypes(parameterTypes);
      this.unwrapValues = false;
   }

   @Override
   public Object getValue(Object bean) {
      // Any reflection failure is rethrown as EngineException carrying the property name, the bean
      // and the cause's text.
      try {
         if (this.getterMethod != null) {
            return this.getterMethod.invoke(bean);
         }

         if (this.field != null) {
            return this.field.get(bean);
         }
      } catch (Exception e) {
         throw new EngineException(decodeErrorPrefix() + this.getName() + decodeSeparator() + bean + decodeSingleChar() + e);
      }

      // Reached only when neither a getter nor a field was resolved.
      if (this.parent != null) {
         return this.parent.getValue(bean);
      }

      StringBuilder message = new StringBuilder();
      message = message
         .append(decodeAccessPrefix())
         .append(this.getName())
         .append(decodeSeparator())
         .append(bean);
      // With no accessor and no parent, reading fails; setValue only logs in the same situation.
      throw new EngineException(message.toString());
   }

   @Override
   public void setValue(Object bean, Object value) throws Exception {
      // The setter wins over the field and the parent.
      if (this.setterMethod != null) {
         if (!this.unwrapValues) {
            this.setterMethod.invoke(bean, value);
            return;
         }

         // In element-wise mode a null value sets nothing, and a value that is not a collection,
         // map or array is not passed on.
         if (value != null) {
            // the setter takes single elements, so containers are passed on one element at a time
            if (value instanceof Collection) {
               for (Object element : (Collection) value) {
                  this.setterMethod.invoke(bean, element);
               }
            } else {
               if (value instanceof Map) {
                  // Each entry becomes a two-argument call, so this path needs a setter whose two
                  // parameters match, for example String and Integer for a map from String to
                  // Integer.
                  for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                     this.setterMethod.invoke(bean, entry.getKey(), entry.getValue());
                  }
                  return;
               }

               // java.lang.reflect.Array also handles primitive arrays: an int array holding 1 and
               // 2 leads to two calls with boxed Integers 1 and 2.
               if (value.getClass().isArray()) {
                  int length = Array.getLength(value);
                  for (int index = 0; index < length; index++) {
                     this.setterMethod.invoke(bean, Array.get(value, index));
                  }
               }
            }
         }
      } else if (this.field != null) {
         this.field.set(bean, value);
      } else if (this.parent != null) {
         this.parent.setValue(bean, value);
      } else {
         LOG.warning(decodeLogPrefix() + this.getName() + decodeSeparator() + bean);
      }
   }

   public void resolve(Class<?> valueClass) {
      // Rebinding to the same class keeps the earlier lookup results.
      if (this.ownerClass == valueClass) {
         return;
      }

      this.ownerClass = valueClass;
      // A field found for an earlier owner class does not belong to this one.
      this.field = null;
      String name = this.getName();

      // every class up the hierarchy is scanned, so a matching field further up replaces one found below
      for (Class<?> currentClass = valueClass; currentClass != null; currentClass = currentClass.getSuperclass()) {
         for (Field candidate : currentClass.getDeclaredFields()) {
            if (!candidate.getName().equals(name)) {
               continue;
            }

            int modifiers = candidate.getModifiers();
            // A static or transient field with the name is skipped, but the break still ends the
            // search in that class; superclasses are still scanned.
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)) {
               candidate.setAccessible(true);
               this.field = candidate;
            }
            break;
         }
      }

      // A missing field is only logged, because the getter, the setter or the parent may still
      // serve the property.
      if (this.field == null && LOG.isLoggable(Level.WARNING)) {
         LOG.warning(String.format(decodeFormatTemplate(), valueClass.getName(), this.getName()));
      }

      if (this.getterName != null) {
         // The getter is matched with zero parameters.
         this.getterMethod = this.findMethod(valueClass, this.getterName, new Class[0]);
      }

      if (this.setterName != null) {
         // Reset so that the mode chosen for a previous owner class does not carry over.
         this.unwrapValues = false;
         // First tries a setter taking the whole value, typed by getType, which may come from the
         // parent.
         this.setterMethod = this.findMethod(valueClass, this.setterName, this.getType());
         // Falls back to element types: for example, a List property with parameterTypes of String
         // finds a setter taking a String and turns on element-wise setting.
         if (this.setterMethod == null && this.parameterTypes != null) {
            this.unwrapValues = true;
            this.setterMethod = this.findMethod(valueClass, this.setterName, this.parameterTypes);
         }
      }
   }

   /**
    * Without accessor names, only a field or the parent can serve the property.
    */
   public BeanPropertyAccessor(String propertyName, Class<?> propertyClass, Class<?>... parameterTypes) {
      this(propertyName, propertyClass, null, null, parameterTypes);
   }

   public void setParameterTypes(Class<?>... parameterTypes) {
      if (parameterTypes != null && parameterTypes.length > 0) {
         this.parameterTypes = parameterTypes;
         return;
      }

      this.parameterTypes = null;
   }

   /**
    * Walks from searchClass up through its superclasses, so a subclass method is found before an
    * inherited one. It returns the first declared method with the same name and parameter count
    * whose every parameter type is assignable from the matching argument type; a List parameter
    * accepts an ArrayList argument. Both callers set ownerClass before this runs, so the warning
    * below can read its name.
    */
   private Method findMethod(Class<?> searchClass, String methodName, Class<?>... argumentTypes) {
      for (Class<?> currentClass = searchClass; currentClass != null; currentClass = currentClass.getSuperclass()) {
         for (Method method : currentClass.getDeclaredMethods()) {
            if (!methodName.equals(method.getName())) {
               continue;
            }

            Class<?>[] methodParameterTypes = method.getParameterTypes();
            if (methodParameterTypes.length != argumentTypes.length) {
               continue;
            }

            boolean matches = true;
            for (int index = 0; index < methodParameterTypes.length; index++) {
               // Checks every position without stopping early; a single mismatch rejects the
               // method.
               if (!methodParameterTypes[index].isAssignableFrom(argumentTypes[index])) {
                  matches = false;
               }
            }

            if (matches) {
               method.setAccessible(true);
               return method;
            }
         }
      }

      // On failure it logs the method name, the argument count, the owner class and the property,
      // then returns null.
      if (LOG.isLoggable(Level.WARNING)) {
         LOG.warning(
            String.format(decodeWarningFormat(), methodName, argumentTypes.length, this.ownerClass.getName(), this.getName()));
      }

      return null;
   }

   /**
    * Five longs give 40 bytes, of which 38 are kept; used as a format template with a method name,
    * an argument count, a class name and a property name.
    */
   private static String decodeWarningFormat() {
      long[] packed = new long[]{-5918990396310722313L, -9017466961466218018L, -6081335481928090988L, -6083087813149754666L, -2739434489818567535L};
      byte[] bytes = Arrays.copyOf(unpackBytes(packed, -2739347470196012623L), 38);
      return new String(bytes, 0, 38);
   }

   /**
    * Five longs give 40 bytes, of which the first 36 are kept; getValue places it before the
    * property name.
    */
   private static String decodeErrorPrefix() {
      long[] packed = new long[]{4306285673852045773L, 2937192495316551671L, 2343355181440898045L, 4433253982120396778L, 5756556269516168940L};
      byte[] bytes = Arrays.copyOf(unpackBytes(packed, 5756556268897527704L), 36);
      return new String(bytes, 0, 36);
   }

   // xors every long with the key and spreads it into eight bytes, lowest byte first
   private static byte[] unpackBytes(long[] packed, long key) {
      // Eight bytes per long.
      byte[] bytes = new byte[packed.length * 8];

      for (int index = 0; index < packed.length; index++) {
         for (int shift = 0; shift < 8; shift++) {
            // Shift n takes bits 8n to 8n+7 of the xored long; for a xored value 0x0102 the bytes
            // are 0x02, 0x01, and then six zeros.
            bytes[index * 8 + shift] = (byte) ((packed[index] ^ key) >> shift * 8 & 0xFFL);
         }
      }

      return bytes;
   }

   /**
    * One long is unpacked and only its lowest byte is kept; getValue places it between the bean
    * and the cause.
    */
   private static String decodeSingleChar() {
      long[] packed = new long[]{-7898178768943036556L};
      byte[] bytes = unpackBytes(packed, -7898178768943036594L);
      bytes = Arrays.copyOf(bytes, 1);
      return new String(bytes, 0, 1);
   }

   @Override
   public Class<?>[] getTypeArguments() {
      // The property's own parameter types come first, then the parent's; the result is null when
      // neither is set.
      if (this.parameterTypes != null) {
         return this.parameterTypes;
      }

      if (this.parent != null) {
         return this.parent.getTypeArguments();
      }

      return this.parameterTypes;
   }

   @Override
   public boolean isReadable() {
      // && binds tighter than ||, so the parent counts only when it is non-null and itself
      // readable.
      return this.getterMethod != null || this.field != null || this.parent != null && this.parent.isReadable();
   }

   @Override
   public boolean isWritable() {
      return this.setterMethod != null || this.field != null || this.parent != null && this.parent.isWritable();
   }

   @Override
   public String getName() {
      // The property's own name wins, then the parent's.
      String name = super.getName();
      if (name != null) {
         return name;
      }

      if (this.parent != null) {
         return this.parent.getName();
      }

      return null;
   }

   @Override
   public List<Annotation> getAnnotations() {
      // A resolved getter that has no annotations yields an empty list rather than the parent's
      // annotations.
      Annotation[] annotations = null;

      if (this.getterMethod != null) {
         annotations = this.getterMethod.getAnnotations();
      } else if (this.field != null) {
         annotations = this.field.getAnnotations();
      }

      if (annotations != null) {
         return Arrays.asList(annotations);
      }

      // Reached only when neither a getter nor a field was resolved; a parent must be set.
      return this.parent.getAnnotations();
   }
}
