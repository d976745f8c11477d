/*
 * Builds a text dump of an object's field values by reflection, and offers type checks on fields
 * and classes. dump calls dumpObject, which dumps each element of a List, or else the object
 * itself, through dumpFields. dumpFields walks the fields that getAllFields collects and reads
 * each one through getFieldValue. For List-typed fields it goes back into dumpObject once per
 * element. The other helpers classify fields and classes by type, interface or generic argument,
 * and none of them keeps state.
 */
package com.nd.base.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ObjectDump {

    private static String className = "com.nd.base.f.e";

	/**
	 * Makes the field accessible before reading it. Any failure, such as a field that doesn't
	 * belong to obj's class, yields null, so the dump prints "null" instead of stopping.
	 */
	public static Object getFieldValue(Field field,Object obj) {
		try {
			field.setAccessible(true);
			return field.get(obj);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Writes one "\nname=value" entry per field, static and inherited fields included. A List
	 * field instead gets one "name item:" block per element. Sets and other collections print
	 * through their own toString.
	 */
	private static String dumpFields(Object obj,int deep)
	{
		Class clz = obj.getClass();
		StringBuilder builder = new StringBuilder();
		List<Field> fields = getAllFields(clz);
		for(Field field:fields)
		{
			if(isListField(field))
			{
				try {
					field.setAccessible(true);
					List items = (List)field.get(obj);
					if(items !=null)
					{
						for(Object item:items)
						{
							deep += 1;
							builder.append("\n").append(
									field.getName()).append(" item:")
									.append(dumpObject(item, deep)).append(
											"\n");
						}
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}else{
				if(field.getType().isArray()) {
					// Wrapped in one more array so primitive arrays print too; the outer brackets
					// are cut off again.
					String items = Arrays.deepToString(new Object[]{getFieldValue(field, obj)});
					// Example: an int[] holding 1 and 2 gives "[[1, 2]]", which is trimmed to "[1,
					// 2]". A null array gives "[null]", which is trimmed to "null".
					builder.append("\n").append(field.getName()).append("=")
							.append(items, 1, items.length() - 1);
				} else {
					builder.append("\n").append(field.getName()).append("=")
							.append(getFieldValue(field, obj));
				}
			}
		}
		return builder.toString();
	}
	
	public static boolean isPrimitiveField(Field field)
	{
	    return field.getType().isPrimitive();
	}
	
	public static boolean isPrivateField(Field field)
	{
		return Modifier.isPrivate(field.getModifiers());
	}

	public static boolean isCollectionField(Field field)
	{
		return isCollection(field.getType());
	}

	public static boolean isListField(Field field)
	{
		return isList(field.getType());
	}

	public static boolean isSetField(Field field)
	{
		return isSet(field.getType());
	}
	
	
	public static boolean isList(Class<?> cls)
	{
		return List.class.isAssignableFrom(cls);
	}
	
	
	public static boolean isSet(Class<?> cls)
	{
		return Set.class.isAssignableFrom(cls);
	}
	
	public static boolean isCollection(Class<?> cls)
	{
		return isList(cls) || isSet(cls);
	}
	
	/**
	 * Matches by class name. It searches the direct interfaces, then their super-interfaces
	 * recursively, then the superclass chain. A type never counts as implementing itself, because
	 * only its interfaces are compared.
	 */
	public static boolean implementsInterface(Class<?> cls,Class<?> inter)
	{
		Class<?>[] interfaces = cls.getInterfaces();
		int len = interfaces.length;
		for(int i=0;i<len;i++)
		{
			if(interfaces[i].getName().equals(inter.getName()))
				return true;
			else{
				Class[] cs = interfaces[i].getInterfaces();
				for(int j=0;j<cs.length;j++)
				{
					if(cs[j].getName().equals(inter.getName()))
					{
						return true;
					}else{
						if (implementsInterface(cs[j], inter))
							return true;
					}
				}
			}
		}
		
		if(cls.getSuperclass() != null)
		{
		    return implementsInterface(cls.getSuperclass(), inter);
		}else{
			return false;
		}
	}

    public static String dumpObject(Object obj, int deep) {
        StringBuilder builder = new StringBuilder();

        // A List has each element dumped by its fields behind a "list item:" label. Any other
        // object is dumped directly.
        if (obj instanceof List) {
            List items = (List) obj;
            if (items != null) {
                for (Object o : items) {
                    deep++;
                    builder.append("\nlist item:" + dumpFields(o, deep));
                }
            }
        }
        else {
            builder.append(dumpFields(obj, deep));
        }
        return builder.toString();
    }

    public static String dump(Object obj) {
        return dumpObject(obj, 0);
    }

	/**
	 * The declared fields of clz come first, followed by those of each superclass up to Object. A
	 * field hidden by a same-named subclass field therefore appears twice.
	 */
	private static List<Field> getAllFields(Class clz)
	{
		Field[] fields = clz.getDeclaredFields();
		List<Field> flist = new ArrayList<Field>();
		if (fields != null && fields.length > 0) {
			for (int i = 0; i < fields.length; i++)
				flist.add(fields[i]);
		}
		    
		    Class superClass = clz.getSuperclass();
		    if (superClass != null) {
		    flist.addAll(getAllFields(superClass));
		    }
		    
		    return flist;
	}
	
	/**
	 * Returns the first type argument, for example String for a List<String> field. A raw or
	 * non-generic field gives null.
	 */
	public static Class<?> getElementType(Field field)
	{
		Type type = field.getGenericType();
		
		if(type !=null && type instanceof ParameterizedType)
		{
			return (Class)((ParameterizedType)type).getActualTypeArguments()[0];
		}
		return null;
	}

    // 一般泛型用法
    public static <T> Class<?> getComponentType(T[] array) {
        return array.getClass().getComponentType();
    }
}
