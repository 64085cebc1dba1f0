// Stand-in for ikidou.reflect.TypeBuilder (TypeBuilder library): the calls used here, handed on to
// Gson's TypeToken.
package ikidou.reflect;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a parameterised type at runtime, e.g. newInstance(List.class).addTypeParam(Foo.class)
 * .build() gives List&lt;Foo&gt;.
 */
public class TypeBuilder {

    private final Class<?> raw;
    private final List<Type> args = new ArrayList<>();

    private TypeBuilder(Class<?> raw) {
        this.raw = raw;
    }

    public static TypeBuilder newInstance(Class<?> raw) {
        return new TypeBuilder(raw);
    }

    /** Adds the next type argument. */
    public TypeBuilder addTypeParam(Type type) {
        args.add(type);
        return this;
    }

    /** raw with the added arguments; raw itself when none were added. */
    public Type build() {
        if (args.isEmpty()) {
            return raw;
        }
        return TypeToken.getParameterized(raw, args.toArray(new Type[0])).getType();
    }
}
