package com.evrabex.photo.main.customphoto;
public class ListPhotoActivity extends androidx.appcompat.app.AppCompatActivity {}
