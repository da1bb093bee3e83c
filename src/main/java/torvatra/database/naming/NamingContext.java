package torvatra.database.naming;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * A JNDI context over a table of bound objects, as used by {@link InitialContextFactoryBuilderImpl}.
 * <p>
 * The names are flat keys like java:comp/env/jdbc/db. A context stands for a prefix of these keys:
 * looking up a name which is only the beginning of bound keys (ending before a /) gives the
 * context of that prefix.
 */
public class NamingContext implements Context
{
    /** The prefix of this context ("" for the root, else ending with /). */
    private final String prefix;

    /** The bound objects of all contexts. */
    private final Hashtable<String, Object> bound;

    /** The environment. */
    private final Hashtable<String, Object> environment;

    /**
     * Constructor.
     * 
     * @param prefix the prefix of this context ("" for the root)
     * @param bound the bound objects (shared, changes are seen by all contexts)
     * @param environment the environment or null
     */
    public NamingContext(String prefix, Hashtable<String, Object> bound, Hashtable<String, Object> environment)
    {
        // Normalizes the prefix: null or "" gives "", "jdbc" gives "jdbc/", "jdbc/" is kept, so
        // prefix + name never doubles or drops a slash.
        this.prefix = prefix == null || prefix.length() == 0 || prefix.endsWith("/") ? (prefix == null ? "" : prefix) : prefix + "/";
        this.bound = bound;
        // The environment is copied, so changes through addToEnvironment do not reach the caller's
        // table.
        this.environment = environment == null ? new Hashtable<String, Object>() : new Hashtable<String, Object>(environment);
    }

    /**
     * Returns the bound object or the sub context of the name.
     * 
     * @param name the name
     * @return the object or the sub context
     * @throws NamingException if nothing is bound under the name
     */
    @Override
    public Object lookup(String name) throws NamingException
    {
        if (name == null || name.length() == 0)
        {
            // An empty name gives a new context for the same prefix over the same bindings.
            return new NamingContext(prefix, bound, environment);
        }
        String key = prefix + name;
        Object obj = bound.get(key);
        // A direct binding wins over a sub context of the same name, e.g. with "jdbc" and
        // "jdbc/db" both bound, lookup("jdbc") gives the object.
        if (obj != null)
        {
            return obj;
        }
        // A name is a context only if a key goes on after a /; "jdbc/d" does not match the key
        // "jdbc/db" because it is checked as "jdbc/d/".
        String sub = key.endsWith("/") ? key : key + "/";
        for (String k : bound.keySet())
        {
            if (k.startsWith(sub))
            {
                // Sub contexts are never stored; each lookup creates a new one.
                return new NamingContext(sub, bound, environment);
            }
        }
        throw new NameNotFoundException("Name [" + key + "] is not bound!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object lookup(Name name) throws NamingException
    {
        return lookup(name.toString());
    }

    /**
     * Binds an object.
     * 
     * @param name the name
     * @param obj the object
     * @throws NamingException if the name is bound already
     */
    @Override
    public void bind(String name, Object obj) throws NamingException
    {
        String key = prefix + name;
        // Only the exact key counts; binding "jdbc" while "jdbc/db" exists is allowed.
        if (bound.containsKey(key))
        {
            throw new NameAlreadyBoundException("Name [" + key + "] is already bound!");
        }
        // Hashtable rejects a null object with a NullPointerException; the same holds for rebind.
        bound.put(key, obj);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void bind(Name name, Object obj) throws NamingException
    {
        bind(name.toString(), obj);
    }

    /**
     * Binds an object, replacing an object bound under the name.
     * 
     * @param name the name
     * @param obj the object
     */
    @Override
    public void rebind(String name, Object obj)
    {
        bound.put(prefix + name, obj);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rebind(Name name, Object obj)
    {
        rebind(name.toString(), obj);
    }

    /**
     * Removes the binding of the name.
     * 
     * @param name the name
     */
    @Override
    public void unbind(String name)
    {
        // Unbinding an unbound name does nothing, and bindings below the name stay.
        bound.remove(prefix + name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unbind(Name name)
    {
        unbind(name.toString());
    }

    /**
     * Binds the object of the old name to the new name.
     * 
     * @param oldName the old name
     * @param newName the new name
     * @throws NamingException if the old name is not bound or the new one is
     */
    @Override
    public void rename(String oldName, String newName) throws NamingException
    {
        Object obj = bound.get(prefix + oldName);
        if (obj == null)
        {
            throw new NameNotFoundException("Name [" + prefix + oldName + "] is not bound!");
        }
        // Binds first, so a bound new name throws and the old binding stays; renaming a name to
        // itself throws as well.
        bind(newName, obj);
        unbind(oldName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rename(Name oldName, Name newName) throws NamingException
    {
        rename(oldName.toString(), newName.toString());
    }

    /**
     * Lists the names and classes directly below the name.
     * 
     * @param name the name of the context
     * @return the names and classes
     * @throws NamingException if the name is no context
     */
    @Override
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException
    {
        List<NameClassPair> result = new ArrayList<NameClassPair>();
        for (Binding b : bindings(name))
        {
            result.add(new NameClassPair(b.getName(), b.getClassName()));
        }
        return new ListEnumeration<NameClassPair>(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException
    {
        return list(name.toString());
    }

    /**
     * Lists the bindings directly below the name.
     * 
     * @param name the name of the context
     * @return the bindings
     * @throws NamingException if the name is no context
     */
    @Override
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException
    {
        return new ListEnumeration<Binding>(bindings(name));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException
    {
        return listBindings(name.toString());
    }

    /**
     * Removes the bindings below the name.
     * 
     * @param name the name
     */
    @Override
    public void destroySubcontext(String name)
    {
        // Removes only the keys below name/, not a binding under name itself; an unknown name
        // removes nothing and does not throw.
        String sub = prefix + name + "/";
        // Iterates over a copy of the keys, because entries are removed while walking them.
        for (String k : new ArrayList<String>(bound.keySet()))
        {
            if (k.startsWith(sub))
            {
                bound.remove(k);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroySubcontext(Name name)
    {
        destroySubcontext(name.toString());
    }

    /**
     * Returns the context of the name; it shows up once something is bound in it.
     * 
     * @param name the name
     * @return the context
     */
    @Override
    public Context createSubcontext(String name)
    {
        // Nothing is stored, so a lookup of this name fails until something is bound below it.
        return new NamingContext(prefix + name + "/", bound, environment);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Context createSubcontext(Name name)
    {
        return createSubcontext(name.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object lookupLink(String name) throws NamingException
    {
        return lookup(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object lookupLink(Name name) throws NamingException
    {
        return lookup(name);
    }

    /**
     * Returns a parser of composite names.
     * 
     * @param name the name
     * @return the parser
     */
    @Override
    public NameParser getNameParser(String name)
    {
        return new NameParser()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public Name parse(String n) throws NamingException
            {
                return new CompositeName(n);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NameParser getNameParser(Name name)
    {
        return getNameParser(name.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Name composeName(Name name, Name prefixName) throws NamingException
    {
        // Cloned so that adding the components does not change the caller's prefix name.
        Name result = (Name) prefixName.clone();
        result.addAll(name);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String composeName(String name, String prefixName)
    {
        if (prefixName == null || prefixName.length() == 0)
        {
            return name;
        }
        // Joins with exactly one /, e.g. ("db", "jdbc") and ("db", "jdbc/") both give "jdbc/db".
        return prefixName.endsWith("/") ? prefixName + name : prefixName + "/" + name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object addToEnvironment(String propName, Object propVal)
    {
        return environment.put(propName, propVal);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object removeFromEnvironment(String propName)
    {
        return environment.remove(propName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Hashtable<?, ?> getEnvironment()
    {
        // A copy, so callers cannot change the environment of this context.
        return new Hashtable<String, Object>(environment);
    }

    /**
     * Nothing to release.
     */
    @Override
    public void close()
    {
    }

    /**
     * Returns the prefix of this context without the ending /.
     * 
     * @return the full name of this context
     */
    @Override
    public String getNameInNamespace()
    {
        // The root gives "".
        return prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
    }

    /**
     * Returns the bindings directly below a name; sub contexts are bound as contexts.
     * 
     * @param name the name of the context
     * @return the bindings sorted by name
     * @throws NamingException if the name is no context
     */
    private List<Binding> bindings(String name) throws NamingException
    {
        // An empty name lists this context itself, any other name lists prefix + name + "/".
        String sub = name == null || name.length() == 0 ? prefix : prefix + name + "/";
        // The sorted set merges keys with the same first segment, e.g. "env/a" and "env/b" give
        // one entry "env".
        TreeSet<String> names = new TreeSet<String>();
        for (String k : bound.keySet())
        {
            // A key equal to sub itself has no name below it and is skipped.
            if (k.startsWith(sub) && k.length() > sub.length())
            {
                String rest = k.substring(sub.length());
                int idx = rest.indexOf('/');
                // Keeps the first segment only, e.g. under "java:comp/" the key
                // "java:comp/env/jdbc/db" gives "env".
                names.add(idx > 0 ? rest.substring(0, idx) : rest);
            }
        }
        // Only a named context with nothing below it throws; an empty name always gives a list,
        // empty for an empty table.
        if (names.isEmpty() && sub.length() > 0 && !sub.equals(prefix))
        {
            throw new NameNotFoundException("Name [" + sub + "] is no context!");
        }
        List<Binding> result = new ArrayList<Binding>();
        for (String n : names)
        {
            Object obj = bound.get(sub + n);
            // A name that is bound and also has keys below it is listed once, as the bound object.
            result.add(new Binding(n, obj != null ? obj : new NamingContext(sub + n + "/", bound, environment)));
        }
        return result;
    }

    /**
     * A naming enumeration over a list.
     * 
     * @param <T> the element type
     */
    private static final class ListEnumeration<T> implements NamingEnumeration<T>
    {
        /** The remaining elements. */
        private final Enumeration<T> elements;

        /**
         * Constructor.
         * 
         * @param list the elements
         */
        private ListEnumeration(List<T> list)
        {
            // Enumerates the list built for this call, so later bindings do not show up.
            elements = Collections.enumeration(list);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public T next()
        {
            return nextElement();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean hasMore()
        {
            return elements.hasMoreElements();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void close()
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean hasMoreElements()
        {
            return elements.hasMoreElements();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public T nextElement()
        {
            if (!elements.hasMoreElements())
            {
                throw new NoSuchElementException();
            }
            return elements.nextElement();
        }
    }
}
