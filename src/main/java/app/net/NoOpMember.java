/*
 * A property with no annotations or type arguments whose value is the owner itself; writes to it
 * are ignored.
 */
package app.net;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.List;

public class NoOpMember extends AnnotatedProperty {

    @Override
    public List<Annotation> getAnnotations() {
        return Collections.emptyList();
    }

    @Override
    public <A extends Annotation> A getAnnotation(Class<A> annotationClass) {
        return null;
    }

    @Override
    public Class<?>[] getTypeArguments() {
        return new Class[0];
    }

    public NoOpMember(String name) {
        super(name, Object.class);
    }

    @Override
    public Object getValue(Object owner) {
        // Reading returns the owner object unchanged, so the member stands for the object it is
        // read from.
        return owner;
    }

    @Override
    public void setValue(Object owner, Object value) throws Exception {}
}
