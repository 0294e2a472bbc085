/*
 * Gson instance creator that hands back the one object it was built with for any requested type,
 * so deserialization fills that object.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

final class ConstantInstanceCreator implements InstanceCreator {

	final Object instance;

	ConstantInstanceCreator(Object instance) {
		this.instance = instance;
	}

	@Override
	public Object createInstance(Type type) {
		return instance;
	}
}
