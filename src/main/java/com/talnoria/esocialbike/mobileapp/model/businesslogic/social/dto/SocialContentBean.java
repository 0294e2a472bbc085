package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

public class SocialContentBean {
}
