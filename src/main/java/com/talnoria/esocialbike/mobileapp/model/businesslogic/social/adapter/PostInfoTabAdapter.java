package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

public class PostInfoTabAdapter {
}
